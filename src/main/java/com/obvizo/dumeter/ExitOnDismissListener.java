/*
 * Finishes the main activity whenever the dialog it is attached to is dismissed, whatever closed
 * it.
 */
package com.obvizo.dumeter;

import android.content.DialogInterface;

final class ExitOnDismissListener implements DialogInterface.OnDismissListener
{
	private DuMeterMainActivity activity;
	
	ExitOnDismissListener(DuMeterMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}

}
