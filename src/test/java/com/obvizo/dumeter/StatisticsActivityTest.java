/*
 * Robolectric tests of the statistics screen. Rows come from DataLogger plus rows written straight
 * into the stats_cell table. The menu switches between mobile and Wi-Fi and between daily and
 * per-cycle views, refresh reads the table again, and the chosen view survives recreation or comes
 * from intent extras. The last test queues AsyncTask work so that a pause and resume happen in the
 * middle of a load.
 */
package com.obvizo.dumeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
public class StatisticsActivityTest {
	private DuMeterApplication app;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (DuMeterApplication)RuntimeEnvironment.getApplication();
	}

	private void insertDay(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysAgo);
		// Opens the same database file to add a row dated daysAgo days back, with 10 sent and 20
		// received; %tF formats the date as year-month-day.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("dumeter.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO stats_cell (dt,sent,recv) VALUES (?,?,?)", new Object[]{String.format("%tF", day), 10, 20});
		db.close();
	}

	/**
	 * Chooses a view by menu id, then checks the title and the number of table rows.
	 */
	private void select(StatisticsActivity activity, int itemId, String title, int rows) {
		shadowOf(activity).clickMenuItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, activity.getTitle().toString());
		assertEquals(rows, activity.statsTable.getChildCount());
	}

	@Test
	public void listsDailyRowsNewestFirstAndMenuSwitchesView() {
		app.getUsageDatabase().updateCounters(0, 1000, 2000);
		// Today's counts are flushed before the screen loads, so the daily view shows today's row
		// and the row inserted for yesterday: 2 rows.
		app.getUsageDatabase().flush();
		insertDay(1);
		ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		StatisticsActivity activity = controller.get();
		assertEquals("Mobile, daily", activity.getTitle().toString());
		assertEquals(2, activity.statsTable.getChildCount());
		TextView topDay = (TextView)((TableRow)activity.statsTable.getChildAt(0)).getChildAt(0);
		// Newest first, so the top row is today.
		assertEquals(DateFormats.formatDateTime(app, Calendar.getInstance()), topDay.getText().toString());

		select(activity, R.id.stats_menu_wifi_daily, "Wi-Fi, daily", 1);
		select(activity, R.id.stats_menu_wifi_monthly, "Wi-Fi, per cycle", 1);
		// The row count is checked against getMonthlyRecords for 36 cycles on link 0 instead of a
		// fixed number.
		select(activity, R.id.stats_menu_cell_monthly, "Mobile, per cycle", activity.usageStore.getMonthlyRecords(36, 0).length);
		select(activity, R.id.stats_menu_cell_daily, "Mobile, daily", 2);
		// The row for two days ago appears only after Refresh reads the table again, giving 3
		// rows.
		insertDay(2);
		select(activity, R.id.menu_refresh, "Mobile, daily", 3);

		select(activity, R.id.stats_menu_wifi_daily, "Wi-Fi, daily", 1);
		// The last chosen view, Wi-Fi daily, is restored after recreation.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wi-Fi, daily", controller.get().getTitle().toString());
	}

	@Test
	public void intentExtrasChooseFirstView() {
		Intent intent = new Intent(app, StatisticsActivity.class)
				.putExtra("com.obvizo.dumeter.statistics.mode", 2).putExtra("com.obvizo.dumeter.statistics.intf", 1);
		StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wi-Fi, per cycle", activity.getTitle().toString());
	}

	@Test
	public void resumeDuringALoadClosesTheCancelledLoadsDialog() {
		List<Runnable> pending = new ArrayList<>();
		// Holds background work in a list, so the first load is still unfinished during the pause
		// and resume.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
		Dialog firstDialog = ShadowDialog.getLatestDialog();
		controller.pause().resume();
		// The resume closes the dialog of the load that was already running.
		assertFalse(firstDialog.isShowing());
		// Letting the stale loads finish must leave no dialog showing.
		pending.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
