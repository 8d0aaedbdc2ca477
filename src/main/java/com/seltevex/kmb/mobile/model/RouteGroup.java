/*
 * Plain holder of a code, a name and an untyped list of entries.
 */
package com.seltevex.kmb.mobile.model;

import java.util.ArrayList;

public class RouteGroup {
    public String code;
    public String name;
    public ArrayList entries;
}
