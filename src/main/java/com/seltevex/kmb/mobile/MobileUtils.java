/*
 * A final class that declares no members.
 */
package com.seltevex.kmb.mobile;

public final class MobileUtils
{
}
