/*
 * Hosts the widget configuration screen. It reads the widget id sent by the host, preselects the
 * monthly time span, and wires the OK and Cancel buttons to listeners that call back into
 * finishWithResult. Those listeners also read the shared widgetId field when saving choices and
 * reporting the result.
 */
package com.obvizo.dumeter.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Spinner;

import com.obvizo.dumeter.R;

/**
 * Allows users to configure their usage Widgets.
 */
public class ConfigureWidgetActivity extends Activity {
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no id; finishWithResult checks
	 * this to decide whether to attach an id to the result.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_widget);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finishWithResult(false);
		}
		
		// Preselect the second time span entry (monthly).
		Spinner spinner = (Spinner) findViewById(R.id.configure_widget_timespan);
		spinner.setSelection(1);
		
		Button ok = (Button) findViewById(R.id.button_ok);
		ok.setOnClickListener(new OkClickListener(this));

		Button cancel = (Button) findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new CancelClickListener(this));
	}
	
	/**
	 * Sets RESULT_OK or RESULT_CANCELED, adding the widget id as an extra only when one is known,
	 * then closes the activity.
	 */
	final void finishWithResult(boolean success) {
		// Report the result to the widget host.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
    		Intent data = new Intent();
    		data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    		setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        } else {
        	setResult(success ? RESULT_OK : RESULT_CANCELED);
        }
		
		finish();
	}
}
