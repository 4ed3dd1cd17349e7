/*
 * Stand-in for the licence library's checker and its licence server, which can't be had here.
 * There is no server to ask, so every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public final class LicenseChecker {
    public LicenseChecker(Context context) {
    }

    /**
     * Always refuses at once; the library's checker asks the licensing service and reports its
     * answer later.
     */
    public void checkAccess(j callback) {
        callback.a();
    }
}
