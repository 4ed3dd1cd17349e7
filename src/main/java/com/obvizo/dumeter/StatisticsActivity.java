/*
 * Shows a table of daily or monthly traffic for cell or wifi, selected by mode and interfaceIndex.
 * The first choice comes from intent extras, which saved state overrides; menu items change the
 * choice and reload. Every reload, including the one in onResume, cancels any previous
 * StatisticsLoadTask and closes its progress dialog before starting a new task. The new task reads
 * these fields and fills statsTable when it finishes.
 */
package com.obvizo.dumeter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TableLayout;

import com.obvizo.dumeter.stats.DataLogger;

public class StatisticsActivity extends Activity {
	/**
	 * Package-private so StatisticsLoadTask can read the store, the table and the two selectors.
	 */
	DataLogger usageStore;
	private DuMeterApplication app;
	TableLayout statsTable;
	// 1 = daily, 2 = monthly
	int mode = 1;
	// 0 = cell, 1 = wifi
	int interfaceIndex = 0;
	private StatisticsLoadTask loadTask;

	/**
	 * Cancelling first keeps an older task from adding its rows after the new task has cleared the
	 * table.
	 */
	private void reloadStats() {
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask.dismissProgress();
			loadTask = null;
		}
		
		loadTask = new StatisticsLoadTask(this);
		loadTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Intent extras give the starting view; saved state uses the same keys.
		mode = getIntent().getIntExtra("com.obvizo.dumeter.statistics.mode", 1);
		interfaceIndex = getIntent().getIntExtra("com.obvizo.dumeter.statistics.intf", 0);
		
		// Saved state wins over the intent, so recreating the activity keeps the last menu choice.
		if(savedInstanceState != null) {
			mode = savedInstanceState.getInt("com.obvizo.dumeter.statistics.mode", mode);
			interfaceIndex = savedInstanceState.getInt("com.obvizo.dumeter.statistics.intf", interfaceIndex);
		}
		
		app = (DuMeterApplication)getApplication();
		usageStore = app.getUsageDatabase();
		setContentView(R.layout.statistics);
		
		statsTable = (TableLayout)findViewById(R.id.stats_table);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A cancelled AsyncTask skips onPostExecute, so no rows are added to a destroyed activity;
		// its dialog is closed before the activity's windows go.
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask.dismissProgress();
			loadTask = null;
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.stats_menu, menu);
		
       return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch(item.getItemId()) {
		case R.id.stats_menu_cell_daily:
			this.interfaceIndex = 0;
			this.mode = 1;
			this.reloadStats();
			break;
			
		case R.id.stats_menu_cell_monthly:
			this.interfaceIndex = 0;
			this.mode = 2;
			this.reloadStats();
			break;
			
		case R.id.stats_menu_wifi_daily:
			this.interfaceIndex = 1;
			this.mode = 1;
			this.reloadStats();
			break;
			
		case R.id.stats_menu_wifi_monthly:
			this.interfaceIndex = 1;
			this.mode = 2;
			this.reloadStats();
			break;
			
		// Reloads with the current mode and interface unchanged.
		case R.id.menu_refresh:
			this.reloadStats();
			break;
			
		default:
			// Unknown items go to the superclass, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}
       
		return handled;
    }

	@Override
	public void onResume() {
		// onCreate does not load, so this call fills the table on first show and refreshes it on
		// every return to the screen.
		reloadStats();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("com.obvizo.dumeter.statistics.mode", this.mode);
		outState.putInt("com.obvizo.dumeter.statistics.intf", this.interfaceIndex);
	}	
}
