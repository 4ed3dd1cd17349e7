/*
 * Robolectric tests for the counting service and for the application's settings. count() sets the
 * fake mobile counters, starts the service through WakefulIntentService and runs onHandleIntent
 * inline on the recorded intent. The tests check that stored preferences reach DataLogger at
 * startup, the limit conversion, byte totals and the main screen refresh, when the limit
 * notification is posted and cleared, and that the wake lock is released after two direct starts.
 */
package com.obvizo.dumeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import com.obvizo.dumeter.stats.DataLogger;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DuMeterServiceTest {
	private DuMeterApplication app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (DuMeterApplication)RuntimeEnvironment.getApplication();
		notifications = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void count(int sent, int recv) {
		// These are cumulative totals, like the system counters, and each count() sees only the
		// change since the previous one.
		ShadowTrafficStats.setMobileTxBytes(sent);
		ShadowTrafficStats.setMobileRxBytes(recv);
		WakefulIntentService.startWakefulService(app, DuMeterService.class);
		// startWakefulService only records the start here, so the handler is called by hand with
		// that same intent.
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(DuMeterService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void startAppliesStoredSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("month_start_day", "28").putBoolean("cell_alert_enabled", true)
				.putString("cell_alert_value", "1").putBoolean("display_speed", true).commit();
		// onCreate is called again so that the values just committed are read.
		app.onCreate();
		assertEquals(SpeedReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		DataLogger usage = app.getUsageDatabase();
		// Billing day 28 makes the current cycle's record begin on the 28th.
		assertEquals(28, usage.getCurrentMonthRecord(0).getDay().get(Calendar.DAY_OF_MONTH));
		// With a 1 MB limit, exactly 1048576 bytes is not over; one more sent byte, at 526, is.
		usage.updateCounters(0, 0, 1048576);
		assertFalse(usage.isOverThreshold(0));
		usage.updateCounters(0, 1, 1048576);
		assertTrue(usage.isOverThreshold(0));
	}

	@Test
	public void cellAlertLimitIsZeroWhenOffOrNotANumber() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("cell_alert_value", "2").commit();
		// The limit is 0 while the alert is off, even with a value of 2; once on, 2 MB gives 2 ×
		// 1048576 = 2097152, and "2.5" fails Long.parseLong and gives 0.
		assertEquals(0, DuMeterApplication.getCellAlertLimit(prefs));
		prefs.edit().putBoolean("cell_alert_enabled", true).commit();
		assertEquals(2097152, DuMeterApplication.getCellAlertLimit(prefs));
		prefs.edit().putString("cell_alert_value", "2.5").commit();
		assertEquals(0, DuMeterApplication.getCellAlertLimit(prefs));
	}

	@Test
	public void countingStoresBytesAndRefreshesMainScreen() {
		ActivityController<DuMeterMainActivity> controller = Robolectric.buildActivity(DuMeterMainActivity.class).setup();
		DuMeterMainActivity activity = controller.get();
		count(1000, 2000);
		// Delivers the ACTION_UPDATED broadcast to the resumed activity so its MeterUpdateTask
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		DataLogger usage = app.getUsageDatabase();
		assertEquals(3000, usage.getDayRecord(Calendar.getInstance(), 0).getTotal());
		assertEquals(3000, usage.getCurrentMonthRecord(0).getTotal());
		assertEquals(Formatter.formatShortFileSize(app, 3000), activity.cellTodayBytes.getText().toString());
		assertEquals(DuMeterService.ACTION_UPDATED, shadowOf(app).getBroadcastIntents().get(0).getAction());

		// a counter that went back (after a reboot) counts from zero
		count(500, 2000);
		// Sent fell from 1000 to 500 while received stayed at 2000, so the 500 is counted as new
		// use: 3000 + 500 = 3500.
		assertEquals(3500, usage.getDayRecord(Calendar.getInstance(), 0).getTotal());
		controller.pause();
	}

	@Test
	public void limitNotificationPostedOnceADayAndClearedUnderLimit() {
		DataLogger usage = app.getUsageDatabase();
		usage.setAlertThreshold(1000);
		// A total of 1200 is over 1000, so notification 100 is posted with a tap that opens the
		// main screen.
		count(600, 600);
		assertEquals(DuMeterMainActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(100).contentIntent)
				.getSavedIntent().getComponent().getClassName());
		usage.setAlertThreshold(5000);
		// At 1400 the total is under the 5000 limit, so the notification is removed.
		count(700, 700);
		assertNull(shadowOf(notifications).getNotification(100));
		usage.setAlertThreshold(1000);
		// Back over a 1000 limit at 1600 after dropping under it, the notification is posted
		// again.
		count(800, 800);
		assertNotNull(shadowOf(notifications).getNotification(100));
		notifications.cancel(100);
		// After the notification is cleared by hand, 1800 over the limit does not post it again.
		count(900, 900);
		assertNull(shadowOf(notifications).getNotification(100));
	}

	@Test
	public void twoDirectStartsEachHoldTheWakeLockUntilHandled() {
		// Clears the static lock so this test sees only the wake lock it creates.
		ReflectionHelpers.setStaticField(WakefulIntentService.class, "wakeLock", null);
		DuMeterService service = Robolectric.buildIntentService(DuMeterService.class).create().get();
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		// Pausing the worker looper lets both starts queue before either is handled.
		shadowOf(worker).pause();
		service.onStart(new Intent(app, DuMeterService.class), 1);
		service.onStart(new Intent(app, DuMeterService.class), 2);
		shadowOf(worker).idle();
		// Both starts are handled by now, and the lock being released shows each hold was matched
		// by a release.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
