/*
 * Shows the settings screen from the preferences XML, fills in summaries that show stored values,
 * and wires the listeners that keep those summaries current. The about dialog, id 1, is built by
 * onCreateDialog when AboutClickListener calls showDialog(1). Its title reuses versionSummary,
 * which onCreate sets.
 */
package com.obvizo.dumeter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;

public class PreferencesActivity extends PreferenceActivity {
	private String versionSummary;
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Any id other than 1 returns null.
    	Dialog dialog = null;
    	
    	switch(id) {
    	case 1:
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(versionSummary);
    		builder.setIcon(R.drawable.dumeter);
    		builder.setPositiveButton(R.string.about_webpage, new OpenWebpageListener(this));
    		// A null listener makes Close just dismiss the dialog.
    		builder.setNegativeButton(R.string.close, null);
    		LayoutInflater inflater = LayoutInflater.from(this);
    		View v = inflater.inflate(R.layout.about_dialog, null);
    		
    		builder.setView(v);
    		dialog = builder.create();
    		
    		break;
    	}
    	
    	return dialog;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        Resources res = getResources();
        // App name plus version, used both as the version preference's summary and as the about
        // dialog's title.
        versionSummary = getResources().getText(R.string.app_name) + " " +  ((DuMeterApplication)getApplication()).versionName;
        Preference pref = findPreference("program_version");
        pref.setSummary(versionSummary);
        pref = findPreference("program_legal");
        pref.setOnPreferenceClickListener(new AboutClickListener(this));
        
        EditTextPreference alertLevelPref = (EditTextPreference)findPreference("cell_alert_value");
        // Summaries are set once here from the stored values; after that, CellAlertListener and
        // MonthStartDayListener update them on each change.
        alertLevelPref.setSummary(res.getString(R.string.cell_alert_value_summary, 
        		alertLevelPref.getText()));
        alertLevelPref.setOnPreferenceChangeListener(new CellAlertListener(this, res));
        
        ListPreference billingDayPref = (ListPreference)findPreference("month_start_day");
        billingDayPref.setSummary(res.getString(R.string.month_start_day_summary, 
        		billingDayPref.getEntry()));
        billingDayPref.setOnPreferenceChangeListener(new MonthStartDayListener(this, res));
    }
}
