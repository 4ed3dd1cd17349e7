package com.obvizo.dumeter.widget;

import android.view.View;
import android.widget.Spinner;

import com.obvizo.dumeter.DuMeterService;
import com.obvizo.dumeter.R;
import com.obvizo.dumeter.WakefulIntentService;

/**
 * Saves the chosen widget configuration and refreshes the widgets.
 */
final class OkClickListener implements View.OnClickListener {
	private ConfigureWidgetActivity activity;
	
	OkClickListener(ConfigureWidgetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// First, retrieve and save the preferences.
		Spinner dateSpanSpinner = (Spinner) activity.findViewById(R.id.configure_widget_timespan);
		Spinner interfaceSpinner = (Spinner) activity.findViewById(R.id.configure_widget_interface);
		
		// Date span: 1 = today, 2 = current month. Interface: 0 = mobile, 1 = Wi-Fi.
		int dateSpanChoice = dateSpanSpinner.getSelectedItemPosition() == 0
				? 1 : 2;
		// Any position other than 0 is stored as Wi-Fi (1).
		int interfaceChoice = interfaceSpinner.getSelectedItemPosition() == 0
				? 0 : 1;
		
		// Saved before the service starts so its widget refresh sees these settings.
		WidgetState.saveWidgetPrefs(activity, activity.widgetId,
				dateSpanChoice, interfaceChoice);
		
		// Call service to update the widget.
		WakefulIntentService.startWakefulService(activity, DuMeterService.class);
		
		// RESULT_OK together with the widget id tells the host to keep the widget.
		activity.finishWithResult(true);
	}
}
