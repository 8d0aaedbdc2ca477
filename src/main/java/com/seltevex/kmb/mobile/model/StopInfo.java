/*
 * Plain holder pairing a public code with a public name.
 */
package com.seltevex.kmb.mobile.model;

public class StopInfo {
    public String code;
    public String name;
}
