/*
 * Robolectric tests of the settings screen: the version summary, the about dialog's web page
 * button, and that edits to the limit, the billing day and the checkboxes update their summaries
 * and reach DataLogger and SpeedReportService through the application's preference listener.
 */
package com.obvizo.dumeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	private DuMeterApplication app;
	private PreferencesActivity activity;

	@Before
	public void setUp() {
		app = (DuMeterApplication)RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
	}

	@Test
	public void showsVersionAndAboutDialogWithWebPage() {
		assertEquals("Data Use Meter 1.0", activity.findPreference("program_version").getSummary());
		Preference legal = activity.findPreference("program_legal");
		// Calls the click listener directly instead of going through the preference list view.
		legal.getOnPreferenceClickListener().onPreferenceClick(legal);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/", intent.getDataString());
	}

	@Test
	public void editsUpdateSummariesAndReachDataLogger() {
		EditTextPreference limit = (EditTextPreference)activity.findPreference("cell_alert_value");
		ListPreference day = (ListPreference)activity.findPreference("month_start_day");
		assertEquals("1000 MB", limit.getSummary());
		assertEquals("Day 1 of the month", day.getSummary());
		// what each preference's dialog does on OK
		limit.getEditText().setText("1");
		limit.onClick(null, DialogInterface.BUTTON_POSITIVE);
		limit.onDismiss(null);
		// A ListPreference keeps a value only when its change listener accepts it, which is why
		// the value is set only on true.
		if(day.getOnPreferenceChangeListener().onPreferenceChange(day, "15")) {
			day.setValue("15");
		}
		assertEquals("1 MB", limit.getSummary());
		assertEquals("Day 15 of the month", day.getSummary());
		((CheckBoxPreference)activity.findPreference("cell_alert_enabled")).setChecked(true);

		// Day 15 now starts the current cycle.
		assertEquals(15, app.getUsageDatabase().getCurrentMonthRecord(0).getDay().get(Calendar.DAY_OF_MONTH));
		// With the alert enabled, the 1 MB limit applies: 1048577 is one byte over 1048576.
		app.getUsageDatabase().updateCounters(0, 0, 1048577);
		assertTrue(app.getUsageDatabase().isOverThreshold(0));

		((CheckBoxPreference)activity.findPreference("display_speed")).setChecked(true);
		// Checking display_speed starts SpeedReportService at once, without restarting the app.
		assertEquals(SpeedReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
