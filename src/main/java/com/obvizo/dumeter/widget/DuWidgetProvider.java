/*
 * Handles widget system callbacks: an update request starts a wakeful DuMeterService pass, which
 * counts and then redraws every widget, and deleting widgets drops each one's stored settings from
 * WidgetState.
 */
package com.obvizo.dumeter.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.obvizo.dumeter.DuMeterService;
import com.obvizo.dumeter.WakefulIntentService;

/**
 * The home-screen widget. DuMeterService redraws every widget through WidgetState after counting.
 */
public class DuWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// appWidgetIds is unused because the service redraws all widgets.
		WakefulIntentService.startWakefulService(context, DuMeterService.class);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for(int widgetId : appWidgetIds) {
			WidgetState.clearWidgetPrefs(context, widgetId);
		}
	}
}
