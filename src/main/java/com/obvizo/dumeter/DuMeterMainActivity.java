/*
 * Builds the main screen and keeps it current while it is in front. onCreate looks up the text
 * views and both progress bars, adds a BarGraphView over the shared DataLogger, caches strings and
 * colours, and starts a license check. While resumed, a receiver for DuMeterService.ACTION_UPDATED
 * and a 10-second Timer running ServiceStartTask drive refreshes; each refresh goes through
 * MeterUpdateTask, which reads and writes these package-visible fields. onResume and onPause must
 * stay paired, because the timer and the receiver are created in one and released in the other.
 */
package com.obvizo.dumeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.LicenseChecker;
import com.obvizo.dumeter.stats.DataLogger;

import java.util.Timer;

/**
 * Main screen: today's and this cycle's use per link, the mobile limit bar and the seven-day chart.
 * MeterUpdateTask fills it.
 */
public class DuMeterMainActivity extends Activity {
	DataLogger usageDatabase;
	BarGraphView chartView;
	TextView cellTodayBytes;
	TextView cellTotalBytes;
	TextView cellTotalSince;
	TextView wifiTodayBytes;
	TextView wifiTotalBytes;
	TextView wifiTotalSince;
	TextView cellProgressText;
	TextView chartTitle;
	ProgressBar cellProgressBarGood;
	ProgressBar cellProgressBarWarn;
	String sinceText;
	String statusText;
	String monthlyUsedUpText;
	int okColor;
	int warnColor;
	boolean cellAlertEnabled;
	/**
	 * The mobile limit in bytes, reread on every resume; 0 means no limit.
	 */
	long cellAlertLimit;
	private Timer timer;
	private MainUpdateReceiver updateReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		usageDatabase = ((DuMeterApplication)getApplication()).getUsageDatabase();
		cellTodayBytes = (TextView)findViewById(R.id.cellTodayBytes);
		cellTotalBytes = (TextView)findViewById(R.id.cellTotalBytes);
		cellTotalSince = (TextView)findViewById(R.id.cellTotalSince);
		wifiTodayBytes = (TextView)findViewById(R.id.wifiTodayBytes);
		wifiTotalBytes = (TextView)findViewById(R.id.wifiTotalBytes);
		wifiTotalSince = (TextView)findViewById(R.id.wifiTotalSince);
		cellProgressText = (TextView)findViewById(R.id.cellProgressText);
		chartTitle = (TextView)findViewById(R.id.chartTitle);
		cellProgressBarGood = (ProgressBar)findViewById(R.id.cellProgressBarGood);
		cellProgressBarWarn = (ProgressBar)findViewById(R.id.cellProgressBarWarn);
		
		// Added in code, with height 0 and weight 1, so the chart takes the space left below the
		// views from the layout.
		chartView = new BarGraphView(this, usageDatabase);
		chartView.setOnClickListener(new ChartClickListener(this));
		((ViewGroup)findViewById(R.id.main_layout)).addView(chartView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		
		Resources res = getResources();
		sinceText = res.getString(R.string.since);
		statusText = res.getString(R.string.cell_status);
		monthlyUsedUpText = res.getString(R.string.cell_used_up);
		okColor = res.getColor(R.color.text_highlight);
		warnColor = res.getColor(R.color.text_warn);
		updateReceiver = new MainUpdateReceiver(this);
		
		// A refused license ends in dialog id 2, which onCreateDialog builds.
		new LicenseChecker(this).checkAccess(new LicenseCallback(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		// Retry goes to LicenseCheckListener and the other button to AboutClickListener2; any
		// dismissal runs ExitOnDismissListener, so the screen finishes whichever button was used.
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.license_title);
			builder.setMessage(R.string.license_text);
			builder.setPositiveButton(R.string.retry, new LicenseCheckListener(this));
			builder.setNegativeButton(R.string.about_webpage, new AboutClickListener2(this));
			dialog = builder.create();
			dialog.setOnDismissListener(new ExitOnDismissListener(this));
			break;
		}
		
		// Any other id returns null.
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume so limit edits made in settings apply on return; a disabled
		// alert or a non-whole value both give 0, which turns the limit bar off.
		cellAlertLimit = DuMeterApplication.getCellAlertLimit(PreferenceManager.getDefaultSharedPreferences(this));
		cellAlertEnabled = cellAlertLimit > 0;
		// Paired with unregisterReceiver in onPause.
		registerReceiver(updateReceiver, new IntentFilter(DuMeterService.ACTION_UPDATED));
		refreshStatus();
		
		// Count at once, then every 10 s while the screen is shown.
		timer = new Timer();
		timer.schedule(new ServiceStartTask(this), 0L, 10000L);
	}

	@Override
	public void onPause() {
		// A cancelled java.util.Timer cannot schedule again, which is why onResume always creates
		// a fresh one.
		timer.cancel();
		timer = null;
		unregisterReceiver(updateReceiver);
		super.onPause();
	}

	final void refreshStatus() {
		// A new task on every call, because an AsyncTask instance can execute only once.
		new MeterUpdateTask(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_statistics:
			startActivity(new Intent(this, StatisticsActivity.class));
			return true;
			
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		}
		
		// Items not handled above go to the platform's own handling.
		return super.onOptionsItemSelected(item);
	}
}
