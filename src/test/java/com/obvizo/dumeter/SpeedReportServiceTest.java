/*
 * Tests that SpeedReportService shows ongoing foreground notification 200 with placeholder rates,
 * fills in per-second rates after a sample, and removes the notification and stops itself once
 * display_speed is turned off.
 */
package com.obvizo.dumeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class SpeedReportServiceTest {
	private String text(Notification notification, int id) {
		Context app = RuntimeEnvironment.getApplication();
		// Inflates the notification's RemoteViews into a real view tree so that a field's text can
		// be read.
		return ((TextView)notification.contentView.apply(app, null).findViewById(id)).getText().toString();
	}

	@Test
	public void showsSpeedInForegroundUntilTurnedOff() {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("display_speed", true).commit();
		ServiceController<SpeedReportService> controller = Robolectric.buildService(SpeedReportService.class).create().startCommand(0, 1);
		SpeedReportService service = controller.get();
		NotificationManager notifications = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(200);
		assertEquals(200, shadowOf(service).getLastForegroundNotificationId());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Before the first sample there is no rate, which shows as a dash.
		assertEquals("-", text(notification, R.id.sent_val));
		assertEquals("-", text(notification, R.id.recv_val));

		ShadowTrafficStats.setMobileTxBytes(3000);
		ShadowTrafficStats.setMobileRxBytes(6000);
		// Runs one sampling step by hand after raising the mobile counters, instead of waiting for
		// its schedule.
		new SpeedSampleTask(service).run();
		notification = shadowOf(notifications).getNotification(200);
		assertTrue(text(notification, R.id.sent_val).endsWith("/s"));
		assertTrue(text(notification, R.id.recv_val).endsWith("/s"));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("display_speed", false).commit();
		// This sample finds the setting off, removes the notification and stops the service.
		new SpeedSampleTask(service).run();
		assertNull(shadowOf(notifications).getNotification(200));
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
	}
}
