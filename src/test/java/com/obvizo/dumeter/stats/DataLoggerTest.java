/*
 * Robolectric tests of the app's DataLogger: each test takes the logger from the application,
 * feeds it traffic through updateCounters and flush or by writing rows straight into the
 * stats_cell table, then checks the day, daily, monthly and current-cycle totals it reports.
 */
package com.obvizo.dumeter.stats;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.obvizo.dumeter.DuMeterApplication;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLoggerTest {
	private DataLogger usage;

	@Before
	public void setUp() {
		usage = ((DuMeterApplication)RuntimeEnvironment.getApplication()).getUsageDatabase();
	}

	private Calendar daysAgo(Calendar from, int days) {
		Calendar day = (Calendar)from.clone();
		day.add(Calendar.DATE, -days);
		return day;
	}

	private void insertRow(Calendar day, long sent, long recv) {
		// A separate DatabaseHelper connection, closed after the insert, writes the row without
		// going through the logger's counters.
		SQLiteDatabase db = new DatabaseHelper(usage, RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("INSERT INTO stats_cell (dt,sent,recv) VALUES (?,?,?)",
				new Object[]{String.format("%tF", day), sent, recv});
		db.close();
	}

	@Test
	public void flushMergesIntoTheDayRowAndPendingBytesCountInDayAndCycle() {
		usage.updateCounters(0, 100, 200);
		usage.flush();
		// The row ends at 150/260, not 250/460, so each update adds only the growth since the
		// previous one.
		usage.updateCounters(0, 150, 260);
		usage.flush();
		TrafficRecord[] days = usage.getDailyRecords(7, 0);
		assertEquals(1, days.length);
		assertEquals(150, days[0].getSent());
		assertEquals(260, days[0].getRecv());

		// not yet written
		usage.updateCounters(0, 1150, 1260);
		// The flushed row holds 150+260=410; the unflushed growth of 1000 sent and 1000 received
		// brings every query to 2410.
		assertEquals(2410, usage.getDayRecord(Calendar.getInstance(), 0).getTotal());
		assertEquals(2410, usage.getDailyRecords(7, 0)[0].getTotal());
		assertEquals(2410, usage.getCurrentMonthRecord(0).getTotal());
	}

	@Test
	public void cyclesStartOnTheBillingDay() {
		usage.setBillingDay(15);
		Calendar start = Calendar.getInstance();
		// Before the 15th, the running cycle began on the 15th of last month.
		if(start.get(Calendar.DAY_OF_MONTH) < 15) {
			start.add(Calendar.MONTH, -1);
		}
		start.set(Calendar.DAY_OF_MONTH, 15);
		insertRow(daysAgo(start, 1), 1000, 0);
		insertRow(daysAgo(start, 27), 20, 0);
		insertRow(start, 300, 0);
		TrafficRecord[] cycles = usage.getMonthlyRecords(2, 0);
		assertEquals(2, cycles.length);
		// Both rows before the start fall in the previous cycle (for a March 15 start: March 14
		// and February 16), so 1000+20=1020, oldest cycle first.
		assertEquals(1020, cycles[0].getTotal());
		assertEquals(300, cycles[1].getTotal());
		assertEquals(15, cycles[0].getDay().get(Calendar.DAY_OF_MONTH));
		assertEquals(String.format("%tF", start), String.format("%tF", cycles[1].getDay()));
		assertEquals(300, usage.getCurrentMonthRecord(0).getTotal());
	}
}
