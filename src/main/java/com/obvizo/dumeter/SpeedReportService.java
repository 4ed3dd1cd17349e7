/*
 * Foreground service that shows the current send and receive rates in an ongoing notification with
 * id 200. onStartCommand starts a Timer that runs SpeedSampleTask every 1.5 s and posts a first
 * notification that shows no speed. The task keeps its state in this class's package-private
 * fields and calls buildNotification for a new notification whenever a rate changes. It also stops
 * this service once the application's displaySpeed flag is off.
 */
package com.obvizo.dumeter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.obvizo.dumeter.stats.TrafficCounter;

import java.util.Timer;

public class SpeedReportService extends Service {
	DuMeterApplication app;

	NotificationManager notificationManager;
	TrafficCounter trafficStats;
	/**
	 * Ring slot written most recently; with sampleCount 2, only slots 0 and 1 of the 120 are ever
	 * read or written.
	 */
	int sampleIndex;
	// number of samples averaged for the displayed rate
	int sampleCount = 2;
	/**
	 * Last raw counter readings: tx for interfaces 0 and 1, then rx for interfaces 0 and 1.
	 */
	long prevCounter0, prevCounter1, prevCounter2, prevCounter3;
	long[] txSamples = new long[120];
	long[] rxSamples = new long[120];
	long[] timeSamples = new long[120];
	/**
	 * Starts at 0, as do the counters, so the first sample measures the totals since boot against
	 * elapsed time since boot.
	 */
	long prevSampleTime;
	/**
	 * Rates last shown; the task compares against them to skip identical updates.
	 */
	long lastTxRate = 0;
	long lastRxRate = 0;
	Timer timer;
	String noSpeedText;
	String speedFormat;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.app = (DuMeterApplication)getApplication();
		trafficStats = new TrafficCounter();
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// load the string format strings we need
		Resources res = getResources();
		noSpeedText = res.getString(R.string.notification_speed_none);
		speedFormat = res.getString(R.string.notification_speed);
	}
	
	/**
	 * Builds a new notification on each call. Only the initial one is posted here, with both rates
	 * set to the no-speed text; the task fills in and posts the later ones.
	 */
	final Notification buildNotification(boolean initialNotification) {
		Notification notification = new Notification();
		
		notification.icon = R.drawable.clear25x25;
		notification.when = System.currentTimeMillis();
        notification.tickerText = null;
        notification.defaults = 0;
        // No-clear and ongoing keep the notification from being swiped away while the service
        // runs.
        notification.flags = Notification.FLAG_NO_CLEAR |
    						 Notification.FLAG_ONGOING_EVENT |
    						 Notification.FLAG_FOREGROUND_SERVICE;
        
        Intent intent = new Intent(this, DuMeterMainActivity.class);
        // Tapping the notification opens the main activity.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentIntent = activity;
        
        // API 9 and later use a different layout; both layouts must contain recv_val and sent_val,
        // which this method and the task set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	notification.contentView = new RemoteViews(this.getPackageName(), R.layout.speed_notification_proper_colors);
        } else {
        	notification.contentView = new RemoteViews(this.getPackageName(), R.layout.speed_notification);
        }
        
        if(initialNotification) {
	        notification.contentView.setTextViewText(R.id.recv_val, noSpeedText);
	        notification.contentView.setTextViewText(R.id.sent_val, noSpeedText);
        	notificationManager.notify(200, notification);
        }

        return notification;
	}
	
	@Override
	public void onDestroy() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		notificationManager = null;
		trafficStats = null;
		app = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start replaces the running timer, so only one sampling task runs at a time.
		if(timer != null) {
			timer.cancel();
		}
		
		timer = new Timer();
		// First sample after 1.5 s, then one every 1.5 s.
		timer.schedule(new SpeedSampleTask(this), 1500L, 1500L);
		
		// show the notification
		Notification notification = buildNotification(true);
		// Uses the same id 200 as the notify call, so the user sees a single notification.
		startForeground(200, notification);
		
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	
}
