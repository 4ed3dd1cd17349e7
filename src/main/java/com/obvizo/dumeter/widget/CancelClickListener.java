/*
 * Ends widget configuration as cancelled when its button is clicked, by passing a false result to
 * the owning activity.
 */
package com.obvizo.dumeter.widget;

import android.view.View;

/**
 * Cancels the widget configuration.
 */
final class CancelClickListener implements View.OnClickListener {
	private ConfigureWidgetActivity activity;
	
	CancelClickListener(ConfigureWidgetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finishWithResult(false);
	}
}
