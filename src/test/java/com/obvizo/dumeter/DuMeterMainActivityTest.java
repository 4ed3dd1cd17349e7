/*
 * Robolectric tests of the main screen. start() builds and resumes the activity, then drains the
 * main looper so the results of MeterUpdateTask are applied; the executor override runs AsyncTask
 * work inline. The tests cover the license dialog's two buttons, today's and the cycle's figures
 * per link, the limit bar's two states, chart mode cycling and the menu. tearDown pauses the
 * activity so its 10-second Timer does not outlive the test.
 */
package com.obvizo.dumeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DuMeterMainActivityTest {
	private DuMeterApplication app;
	private ActivityController<DuMeterMainActivity> controller;

	@Before
	public void setUp() {
		// Runs AsyncTask background work on the calling thread, so its results are ready once the
		// main looper is idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (DuMeterApplication)RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// stops the screen's counting timer
		controller.pause();
	}

	private DuMeterMainActivity start() {
		controller = Robolectric.buildActivity(DuMeterMainActivity.class).setup();
		// Runs the main-thread posts from MeterUpdateTask and from the license callback.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private String size(long bytes) {
		// Expected sizes go through the platform formatter, so the assertions do not hard-code
		// units.
		return Formatter.formatShortFileSize(app, bytes);
	}

	@Test
	public void refusedLicenceShowsDialogWhoseRetryRestartsAndDismissFinishes() {
		DuMeterMainActivity activity = start();
		// The license check is refused in this environment, so every start shows this dialog.
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Retry starts a fresh DuMeterMainActivity and finishes this one.
		assertEquals(DuMeterMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webPageButtonOpensAddress() {
		DuMeterMainActivity activity = start();
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/", intent.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cellsShowTodayAndCycleUsageAndTimerStartsCounting() throws InterruptedException {
		// Link 0 is mobile and link 1 is Wi-Fi, and each total is sent plus received: 1000 + 2000
		// shows 3000 and 40000 + 50000 shows 90000, the same for today and the cycle since all use
		// falls today.
		app.getUsageDatabase().updateCounters(0, 1000, 2000);
		app.getUsageDatabase().updateCounters(1, 40000, 50000);
		DuMeterMainActivity activity = start();
		assertEquals(size(3000), activity.cellTodayBytes.getText().toString());
		assertEquals(size(3000), activity.cellTotalBytes.getText().toString());
		assertEquals(size(90000), activity.wifiTodayBytes.getText().toString());
		assertEquals(size(90000), activity.wifiTotalBytes.getText().toString());
		assertTrue(activity.cellTotalSince.getText().toString().startsWith("since "));
		// No limit preference is set here, so the good bar stays hidden.
		assertEquals(View.GONE, activity.cellProgressBarGood.getVisibility());
		assertEquals(View.VISIBLE, activity.chartTitle.getVisibility());
		Intent started = null;
		// ServiceStartTask runs on the Timer's own thread, so this polls up to 100 times at 20 ms,
		// about 2 s, for the service start.
		for(int i = 0; started == null && i < 100; i++) {
			Thread.sleep(20);
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(DuMeterService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void limitBarShowsGoodThenWarning() {
		// A 1 MB limit with 262144 bytes received is 262144 / 1048576 = 25 % used, leaving 786432
		// bytes, which is 75 %.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("cell_alert_enabled", true).putString("cell_alert_value", "1").commit();
		app.getUsageDatabase().updateCounters(0, 0, 262144);
		DuMeterMainActivity activity = start();
		assertEquals(View.VISIBLE, activity.cellProgressBarGood.getVisibility());
		assertEquals(View.GONE, activity.cellProgressBarWarn.getVisibility());
		assertEquals(25, activity.cellProgressBarGood.getProgress());
		assertEquals("Limit " + size(1048576) + ": " + size(786432) + " left (75%)", activity.cellProgressText.getText().toString());

		// The received counter rising to 2000000 passes the 1048576 limit, so the warning bar and
		// the used-up text replace the good bar.
		app.getUsageDatabase().updateCounters(0, 0, 2000000);
		// Called directly because no timer tick or broadcast drives a refresh here.
		activity.refreshStatus();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.cellProgressBarGood.getVisibility());
		assertEquals(View.VISIBLE, activity.cellProgressBarWarn.getVisibility());
		assertEquals("Limit of " + size(1048576) + " used up", activity.cellProgressText.getText().toString());
		assertEquals(activity.warnColor, activity.cellProgressText.getCurrentTextColor());
	}

	@Test
	public void tappingChartCyclesModes() {
		DuMeterMainActivity activity = start();
		// The titles expected after one, two and three taps from mode 0; the third tap wraps back
		// to Mobile.
		String[] titles = {"Wi-Fi", "Mobile and Wi-Fi", "Mobile"};
		for(int i = 0; i < 3; i++) {
			activity.chartView.performClick();
			assertEquals((i + 1) % 3, activity.chartView.mode);
			assertEquals(titles[i], activity.chartTitle.getText().toString());
		}
	}

	@Test
	public void menuOpensStatisticsAndSettings() {
		DuMeterMainActivity activity = start();
		// getNextStartedActivity consumes the recorded start, so each click is checked right after
		// it.
		shadowOf(activity).clickMenuItem(R.id.menu_statistics);
		assertEquals(StatisticsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
