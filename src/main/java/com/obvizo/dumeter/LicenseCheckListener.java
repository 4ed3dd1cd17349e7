/*
 * On a dialog button click, shows a short checking-license toast and starts DuMeterMainActivity
 * again from the activity that owns the dialog.
 */
package com.obvizo.dumeter;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class LicenseCheckListener implements DialogInterface.OnClickListener
{
	private DuMeterMainActivity activity;
	
	LicenseCheckListener(DuMeterMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Toast.makeText(activity, R.string.checking_license, Toast.LENGTH_SHORT).show();
		activity.startActivity(new Intent(activity, DuMeterMainActivity.class));
	}
}
