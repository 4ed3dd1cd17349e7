/*
 * Stores each widget's date span and interface choice in a private shared-preferences file, under
 * keys prefixed by the widget id, and rebuilds every widget's views from those choices.
 * saveWidgetPrefs writes both keys and clearWidgetPrefs removes them. updateAllWidgets reads them
 * back for each installed DuWidgetProvider widget. It shows an initial layout when either key is
 * missing, and otherwise shows today's or the current month's traffic from the application's usage
 * database.
 */
package com.obvizo.dumeter.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.obvizo.dumeter.DateFormats;
import com.obvizo.dumeter.DuMeterApplication;
import com.obvizo.dumeter.DuMeterMainActivity;
import com.obvizo.dumeter.R;
import com.obvizo.dumeter.stats.DataLogger;
import com.obvizo.dumeter.stats.TrafficRecord;

import java.util.Calendar;

/**
 * For widget preferences and update.  
 */
public final class WidgetState {
	/**
	 * Builds the shared key prefix: widget id 7 gives "widget_7_", so its keys become
	 * "widget_7_datespan" and "widget_7_interface" once the builder is concatenated through
	 * toString.
	 */
	private static StringBuilder keyPrefix(int widgetId) {
		StringBuilder keyPrefixBuilder = new StringBuilder();
		keyPrefixBuilder.append("widget_").append(widgetId).append("_");
		return keyPrefixBuilder;
	}
	
	public static void updateAllWidgets(Context context) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] allWidgets = widgetManager.getAppWidgetIds(
				new ComponentName(context, DuWidgetProvider.class));
		for (int i = 0, len = allWidgets.length; i < len; i++) {
			int widgetId = allWidgets[i];
			SharedPreferences sp = context.getSharedPreferences("com.obvizo.dumeter.widget_prefs", Context.MODE_PRIVATE);
			
			// Do we have the preferences stored?
			StringBuilder keyPrefixBuilder = WidgetState.keyPrefix(widgetId);
			// -1 marks a missing key; the configuration screen writes 1 or 2 for the span and 0 or
			// 1 for the interface.
			int dateSpan = sp.getInt(keyPrefixBuilder + "datespan", -1);
			int interfaceType = sp.getInt(keyPrefixBuilder + "interface", -1);
            RemoteViews rv;
			// A missing key, as for a widget not yet configured or one whose prefs were cleared,
			// shows the initial layout with no usage data.
			if (dateSpan == -1 || interfaceType == -1) {
                rv = new RemoteViews(context.getPackageName(), R.layout.dumeter_widget_initial);
			} else {
				Intent intent = new Intent(context, DuMeterMainActivity.class);
				// Tapping anywhere on a configured widget opens the main activity.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                // Layout
                rv = new RemoteViews(context.getPackageName(), R.layout.dumeter_widget);
                rv.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                // Texts involved
                Resources res = context.getResources();
                // 0 is the mobile interface, anything else is Wi-Fi.
                if (interfaceType == 0) {
                	rv.setImageViewResource(R.id.net_icon, R.drawable.cellular_widget);
                    rv.setTextViewText(R.id.net_label, res.getText(R.string.mobile_network));
                } else {
                	rv.setImageViewResource(R.id.net_icon, R.drawable.wifi_widget);
                    rv.setTextViewText(R.id.net_label, res.getText(R.string.wifi_network));
                }

                DuMeterApplication duMeterApp = 
                    (DuMeterApplication) context.getApplicationContext();
                DataLogger usageDatabase = duMeterApp.getUsageDatabase();
                // Span 1 shows today's total. Any other stored span shows the current month's
                // total since that record's day, in the warning color once the usage database
                // reports the interface over its threshold.
                if (dateSpan == 1) {
                    TrafficRecord recordedDay = usageDatabase.getDayRecord(Calendar.getInstance(), interfaceType);
                    rv.setTextViewText(R.id.since, res.getString(R.string.today));
                    rv.setTextViewText(R.id.bytes, Formatter.formatShortFileSize(context, recordedDay.getTotal()));
                } else {
                    TrafficRecord recordedMonth = usageDatabase.getCurrentMonthRecord(interfaceType);
                    rv.setTextViewText(R.id.since, res.getString(R.string.since,
                                                                DateFormats.formatDateTime(context, recordedMonth.getDay())));
                    rv.setTextViewText(R.id.bytes, Formatter.formatShortFileSize(context, recordedMonth.getTotal()));
                    if (usageDatabase.isOverThreshold(interfaceType)) {
                        rv.setTextColor(R.id.bytes, res.getColor(R.color.text_warn));
                    } else {
                        rv.setTextColor(R.id.bytes, res.getColor(R.color.text_highlight));
                    }
                }
			}
			// Both branches reach this call, so each widget gets exactly one update per pass.
			widgetManager.updateAppWidget(widgetId, rv);
		}
	}
	
	/**
	 * Removes both keys of one widget in a single commit; updateAllWidgets then shows the initial
	 * layout for that id.
	 */
	public static void clearWidgetPrefs(Context context, int widgetId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.obvizo.dumeter.widget_prefs", Context.MODE_PRIVATE).edit();
		StringBuilder keyPrefixBuilder = WidgetState.keyPrefix(widgetId);
		editor.remove(keyPrefixBuilder + "datespan");
		editor.remove(keyPrefixBuilder + "interface");
		editor.commit();
	}
	
	/**
	 * Overwrites both keys of a widget in one commit, which writes synchronously, so a later
	 * updateAllWidgets sees the new values.
	 */
	public static void saveWidgetPrefs(Context context, int widgetId, int dateSpan, int interfaceType) {
		SharedPreferences sp = context.getSharedPreferences("com.obvizo.dumeter.widget_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		StringBuilder keyPrefixBuilder = WidgetState.keyPrefix(widgetId);
		editor.putInt(keyPrefixBuilder + "datespan", dateSpan);
		editor.putInt(keyPrefixBuilder + "interface", interfaceType);
		editor.commit();
	}
}
