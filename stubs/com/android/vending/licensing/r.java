/*
 * Stand-in for the licence library's error code type, under the obfuscated name that
 * LicenseCallback uses. The real library can't be had here.
 */
package com.android.vending.licensing;

public enum r {
}
