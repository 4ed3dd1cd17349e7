/*
 * TimerTask whose run, on the timer's thread, starts DuMeterService through
 * WakefulIntentService.startWakefulService with the activity as context.
 */
package com.obvizo.dumeter;

import java.util.TimerTask;

final class ServiceStartTask extends TimerTask {
    private DuMeterMainActivity activity;

    ServiceStartTask(DuMeterMainActivity duMeterMainActivity) {
        this.activity = duMeterMainActivity;
    }

    @Override
    public final void run() {
        WakefulIntentService.startWakefulService(this.activity, DuMeterService.class);
    }
}
