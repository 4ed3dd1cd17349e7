/*
 * Rewrites the cell alert preference's summary with the newly entered value, as typed, and returns
 * true so the new value is accepted and stored.
 */
package com.obvizo.dumeter;

import android.content.res.Resources;
import android.preference.Preference;

final class CellAlertListener implements Preference.OnPreferenceChangeListener
{
	private PreferencesActivity activity;
	private Resources resources;
	
	CellAlertListener(PreferencesActivity activity, Resources resources) {
		this.activity = activity;
		this.resources = resources;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String data = newValue.toString();
		preference.setSummary(resources.getString(R.string.cell_alert_value_summary, data));
		
		return true;
	}

}
