/*
 * Passes every broadcast it receives to the main activity's refreshStatus and ignores the intent's
 * action and extras.
 */
package com.obvizo.dumeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainUpdateReceiver extends BroadcastReceiver {
	private DuMeterMainActivity activity;
	
	MainUpdateReceiver(DuMeterMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.refreshStatus();
	}

}
