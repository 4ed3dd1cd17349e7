/*
 * Opens the about dialog, id 1, when the preference it is attached to is clicked, and reports the
 * click as handled.
 */
package com.obvizo.dumeter;

import android.preference.Preference;

final class AboutClickListener implements Preference.OnPreferenceClickListener
{
	private PreferencesActivity activity;
	
	AboutClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		activity.showDialog(1);
		return true;
	}

}
