/*
 * Performs one counting pass each time it is started, inside WakefulIntentService's doWakefulWork.
 * It feeds each link's sent and received totals from TrafficCounter into DataLogger, posts or
 * removes notification 100 according to updateCellAlert, and redraws all widgets. It broadcasts
 * ACTION_UPDATED only when a counter moved.
 */
package com.obvizo.dumeter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obvizo.dumeter.stats.DataLogger;
import com.obvizo.dumeter.stats.TrafficCounter;
import com.obvizo.dumeter.widget.WidgetState;

/**
 * Reads the system counters into the usage database, keeps the mobile limit notification and the
 * widgets current, and tells the main screen when something was counted.
 */
public class DuMeterService extends WakefulIntentService {
	/**
	 * Sent after counting when any counter changed; DuMeterMainActivity listens for it.
	 */
	static final String ACTION_UPDATED = "com.obvizo.dumeter.UPDATED";

	public DuMeterService() {
		super("DuMeterService");
	}

	@Override
	protected void doWakefulWork() {
		DataLogger usageDatabase = ((DuMeterApplication)getApplication()).getUsageDatabase();
		TrafficCounter trafficStats = new TrafficCounter();
		boolean changed = false;
		
		// 0 cellular, 1 Wi-Fi, 2 Bluetooth
		for(int i = 0; i < 3; i++) {
			// Uses |= rather than || so that all three links are still recorded after an earlier
			// link has reported a change.
			changed |= usageDatabase.updateCounters(i, trafficStats.getTxBytes(i), trafficStats.getRxBytes(i));
		}
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// 1 posts the limit notification, 2 removes it, and any other result leaves the
		// notification as it is.
		switch(usageDatabase.updateCellAlert()) {
		case 1:
			Notification notification = new Notification();
			notification.icon = R.drawable.dumeter;
			notification.when = System.currentTimeMillis();
			// Tapping opens the main screen, and auto-cancel then removes the notification.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, DuMeterMainActivity.class), 0);
			notification.contentView = new RemoteViews(getPackageName(), R.layout.cell_alert_notification);
			notificationManager.notify(100, notification);
			break;
			
		case 2:
			notificationManager.cancel(100);
			break;
		}
		
		// Runs on every pass, whether or not any counter changed.
		WidgetState.updateAllWidgets(this);
		
		if(changed) {
			sendBroadcast(new Intent(ACTION_UPDATED));
		}
	}
}
