/*
 * Runs once per process start: reads the version name, opens the single DataLogger that activities
 * and DuMeterService reach through getUsageDatabase, and pushes the stored billing day and mobile
 * limit into it. It starts SpeedReportService when speed display is on, then registers a
 * PreferenceChangeHandler so later edits reach the logger without a restart.
 */
package com.obvizo.dumeter;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvizo.dumeter.stats.DataLogger;

/**
 * Opens the usage database and applies the stored settings to it when the process starts.
 */
public class DuMeterApplication extends Application {
	DataLogger usageDatabase;
	boolean displaySpeed;
	String versionName;
	/**
	 * SharedPreferences keeps its listeners only weakly, so the handler is held here.
	 */
	private PreferenceChangeHandler preferenceChangeHandler;

	public DataLogger getUsageDatabase() {
		return usageDatabase;
	}

	/**
	 * The mobile limit in bytes; 0 while the alert is off or the value in MB is not a whole number.
	 */
	public static long getCellAlertLimit(SharedPreferences prefs) {
		if(!prefs.getBoolean("cell_alert_enabled", false)) {
			return 0;
		}
		try {
			// The setting is in MB and 1048576 converts it to bytes, so "1" gives 1048576 and "2"
			// gives 2097152; the default "1000" applies only when the key is absent.
			return Long.parseLong(prefs.getString("cell_alert_value", "1000")) * 1048576L;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup leaves versionName null and startup carries on.
			Log.e("DuMeterApplication", e.getMessage(), e);
		}
		
		usageDatabase = new DataLogger(this);
		usageDatabase.open();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		usageDatabase.setBillingDay(Integer.parseInt(prefs.getString("month_start_day", "1")));
		usageDatabase.setAlertThreshold(getCellAlertLimit(prefs));
		displaySpeed = prefs.getBoolean("display_speed", false);
		if(displaySpeed) {
			startService(new Intent(this, SpeedReportService.class));
		}
		
		// Created after the stored values were applied, and kept in a field so the weakly held
		// listener stays alive as long as the application.
		preferenceChangeHandler = new PreferenceChangeHandler(this);
		prefs.registerOnSharedPreferenceChangeListener(preferenceChangeHandler);
	}
}
