/*
 * Robolectric tests of the home-screen widget. configure() opens ConfigureWidgetActivity for a
 * widget id, and runService() checks that the recorded start is DuMeterService and handles it
 * inline. The tests cover cancelling configuration, the initial layout before configuration,
 * today's and per-cycle figures with the warning colour, and that a deleted widget loses its
 * settings.
 */
package com.obvizo.dumeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.format.Formatter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.dumeter.widget.ConfigureWidgetActivity;
import com.obvizo.dumeter.widget.DuWidgetProvider;
import com.obvizo.dumeter.widget.WidgetState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final DuMeterApplication app = (DuMeterApplication)RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	private ConfigureWidgetActivity configure(int widgetId) {
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(ConfigureWidgetActivity.class, intent).setup().get();
	}

	private String text(int widgetId, int viewId) {
		return ((TextView)widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private void runService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DuMeterService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(DuMeterService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void configureWithoutWidgetIdOrCancelGivesUp() {
		// Without EXTRA_APPWIDGET_ID the activity finishes at once with RESULT_CANCELED.
		ConfigureWidgetActivity activity = Robolectric.buildActivity(ConfigureWidgetActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		activity = configure(5);
		activity.findViewById(R.id.button_cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void configuredWidgetShowsUseAndDeletedOneShowsInitialLayout() {
		app.getUsageDatabase().updateCounters(0, 1000, 2000);
		int today = widgets.createWidget(DuWidgetProvider.class, R.layout.dumeter_widget_initial);
		// Before configuration, the redraw keeps the initial layout showing the app name.
		runService();
		assertEquals("Data Use Meter", ((TextView)widgets.getViewFor(today)).getText().toString());

		ConfigureWidgetActivity activity = configure(today);
		((Spinner)activity.findViewById(R.id.configure_widget_timespan)).setSelection(0);
		activity.findViewById(R.id.button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result carries the widget id back to the widget host.
		assertEquals(today, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		runService();
		assertEquals("Mobile", text(today, R.id.net_label));
		assertEquals("Today", text(today, R.id.since));
		assertEquals(Formatter.formatShortFileSize(app, 3000), text(today, R.id.bytes));

		int cycle = widgets.createWidget(DuWidgetProvider.class, R.layout.dumeter_widget_initial);
		runService();
		// The default timespan is the cycle, whose total of 3000 passes the 2000 limit, so the
		// bytes show in the warning colour.
		app.getUsageDatabase().setAlertThreshold(2000);
		configure(cycle).findViewById(R.id.button_ok).performClick();
		runService();
		assertTrue(text(cycle, R.id.since).startsWith("since "));
		assertEquals(app.getResources().getColor(R.color.text_warn),
				((TextView)widgets.getViewFor(cycle).findViewById(R.id.bytes)).getCurrentTextColor());

		// The deletion broadcast goes through the provider so onDeleted clears this widget's
		// settings, and the next redraw falls back to the initial layout.
		widgets.getAppWidgetProviderFor(today).onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, today));
		WidgetState.updateAllWidgets(app);
		assertEquals("Data Use Meter", ((TextView)widgets.getViewFor(today)).getText().toString());
	}
}
