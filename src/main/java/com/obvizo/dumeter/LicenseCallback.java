/*
 * Implements j for the main activity. a() shows the activity's dialog with id 2, and a(r) logs the
 * given error code under the DuMeterMainActivity tag. Both do nothing once the activity is
 * finishing, so a closing screen gets no dialog and no log line.
 */
package com.obvizo.dumeter;

import android.util.Log;

import com.android.vending.licensing.j;
import com.android.vending.licensing.r;

final class LicenseCallback implements j {
    private DuMeterMainActivity activity;

    LicenseCallback(DuMeterMainActivity duMeterMainActivity) {
        this.activity = duMeterMainActivity;
    }

    private LicenseCallback(DuMeterMainActivity duMeterMainActivity, byte b) {
        this.activity = duMeterMainActivity;
    }

    @Override // com.android.vending.licensing.j
    public final void a() {
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.showDialog(2);
    }

    @Override // com.android.vending.licensing.j
    public final void a(r errorCode) {
        if (this.activity.isFinishing()) {
            return;
        }
        Log.e("DuMeterMainActivity", "License validation error " + errorCode);
    }
}
