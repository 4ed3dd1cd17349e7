/*
 * Pushes changed settings into the running application: billing day and alert threshold go to the
 * usage database, and the speed display flag goes to the application, which starts the speed
 * service when the flag turns on.
 */
package com.obvizo.dumeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

final class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private DuMeterApplication app;
	
	PreferenceChangeHandler(DuMeterApplication app) {
		this.app = app;
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{	
		if("month_start_day".equals(key)) {
			// The list stores the day as a string; "1" is used when the key has no value.
			this.app.usageDatabase.setBillingDay(Integer.parseInt(prefs.getString("month_start_day", "1")));
		} else if("cell_alert_value".equals(key) || 
					"cell_alert_enabled".equals(key)) {
			// Both keys feed the one threshold that getCellAlertLimit computes, so a change to
			// either recomputes it.
			this.app.usageDatabase.setAlertThreshold(DuMeterApplication.getCellAlertLimit(prefs));
		} else if("display_speed".equals(key)) {
			this.app.displaySpeed = prefs.getBoolean("display_speed", false);
        	// Turning the flag off starts nothing here; the running SpeedSampleTask sees
        	// displaySpeed false on its next tick and stops the service.
        	if(this.app.displaySpeed) {
        		this.app.startService(new Intent(this.app, SpeedReportService.class));
        	}
		}
		
		Log.d("DuMeterApplication", "Preferences updated.");
	}
}
