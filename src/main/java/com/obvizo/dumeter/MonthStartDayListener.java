/*
 * Updates the billing day list preference's summary to show the readable entry for the newly
 * chosen value, then returns true to accept the change.
 */
package com.obvizo.dumeter;

import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.Preference;

final class MonthStartDayListener implements Preference.OnPreferenceChangeListener
{
	private PreferencesActivity activity;
	private Resources resources;
	
	MonthStartDayListener(PreferencesActivity activity, Resources resources) {
		this.activity = activity;
		this.resources = resources;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue)
	{
		ListPreference lp = (ListPreference)preference;
		// The summary shows the entry label rather than the stored value, so the value is mapped
		// to its index in the entry values, which lines up with the array from getEntries.
		int selected = lp.findIndexOfValue(newValue.toString());
		CharSequence[] entries = lp.getEntries();
		CharSequence entryText = entries[selected];
		
		preference.setSummary(resources.getString(R.string.month_start_day_summary, entryText));
		return true;
	}

}
