/*
 * When the dialog button is pressed, opens the about webpage, whose address comes from a string
 * resource, with whatever app handles ACTION_VIEW for that URI.
 */
package com.obvizo.dumeter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenWebpageListener implements DialogInterface.OnClickListener
{
	private PreferencesActivity activity;
	
	OpenWebpageListener(PreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Uri url = Uri.parse(activity.getString(R.string.about_webpage_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		
		activity.startActivity(intent);
	}
}
