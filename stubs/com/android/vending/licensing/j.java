/*
 * Stand-in for the licence library's callback interface, under the obfuscated name that
 * LicenseCallback implements. The real library and its licence server can't be had here.
 */
package com.android.vending.licensing;

/**
 * Lacks the library callback's method for an allowed licence, so access can never be granted.
 */
public interface j {
    /** Access is refused. */
    void a();

    /** The check could not be made because of an application error. */
    void a(r errorCode);
}
