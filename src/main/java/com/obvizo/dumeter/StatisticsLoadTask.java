/*
 * Loads traffic records off the UI thread and fills the statistics table. onPreExecute shows a
 * progress dialog, sets the title for the activity's mode and interface, and clears the table.
 * doInBackground fetches 30 daily or 36 monthly records. onPostExecute adds one row per record and
 * closes the dialog. If the activity cancels the task, onPostExecute is skipped and
 * dismissProgress closes the dialog instead.
 */
package com.obvizo.dumeter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.obvizo.dumeter.stats.TrafficRecord;

final class StatisticsLoadTask extends AsyncTask
{
	private StatisticsActivity activity;
	private ProgressDialog progressDialog;
	
	StatisticsLoadTask(StatisticsActivity activity) {
		this.activity = activity;
	}
	
    @Override
    protected final void onPostExecute(Object result)
    {
        // The cast relies on doInBackground returning a TrafficRecord array.
        TrafficRecord[] data = (TrafficRecord[])result;

        for (TrafficRecord record : data) {
            // The widths are 0 and space is shared by weight, so the date column is 1.5 times as
            // wide as each number column.
            TableRow.LayoutParams leftCol = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.5f);
            TableRow.LayoutParams rightCol = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            TableRow row = new TableRow(activity);
            TextView dayLabel = new TextView(activity);
            TextView sentLabel = new TextView(activity);
            TextView recvLabel = new TextView(activity);
            TextView totalLabel = new TextView(activity);

            // Monthly rows show month and year without a day; daily rows use the shared short date
            // format.
            if(activity.mode == 2) {
                dayLabel.setText(DateUtils.formatDateTime(activity, record.getDay().getTimeInMillis(), 
                			DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            } else {
            	dayLabel.setText(DateFormats.formatDateTime(activity, record.getDay()));
            }

            sentLabel.setText(Formatter.formatShortFileSize(activity, record.getSent()));
            recvLabel.setText(Formatter.formatShortFileSize(activity, record.getRecv()));
            totalLabel.setText(Formatter.formatShortFileSize(activity, record.getTotal()));

            sentLabel.setGravity(Gravity.RIGHT);
            recvLabel.setGravity(Gravity.RIGHT);
            totalLabel.setGravity(Gravity.RIGHT);

            // One rightCol object is shared by all three number views, so they get the same
            // margins and weight.
            rightCol.setMargins(2, 2, 2, 1);
            leftCol.setMargins(2, 2, 2, 1);

            row.addView(dayLabel, leftCol);
            row.addView(sentLabel, rightCol);
            row.addView(recvLabel, rightCol);
            row.addView(totalLabel, rightCol);

            // Inserting at index 0 puts each record above the earlier ones, so the table lists the
            // array in reverse order.
            activity.statsTable.addView(row, 0);
        }
        
        if(progressDialog != null) {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    }

    /**
     * Called by the activity when it cancels this task: a cancelled task skips onPostExecute, so
     * its dialog is closed here.
     */
    final void dismissProgress() {
        if(progressDialog != null) {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    }

    @Override
    protected final void onPreExecute()
    {
    	if(progressDialog == null) {
    		// Indeterminate and not cancelable, so it stays up until onPostExecute or
    		// dismissProgress closes it.
    		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), true, false);
    	}
    	
        if(activity.mode == 1) {
        	activity.setTitle(activity.interfaceIndex == 0 ? 
        		R.string.statistics_title_daily_cell : R.string.statistics_title_daily_wifi);
        } else {
            activity.setTitle(activity.interfaceIndex == 0 ? 
            	R.string.statistics_title_monthly_cell : R.string.statistics_title_monthly_wifi);
        }

        // Clearing on the UI thread before the load starts keeps rows from the previous view out
        // of the new table.
        activity.statsTable.removeAllViews();
    }

	@Override
	protected final Object doInBackground(Object[] params)
	{
        // Runs on a worker thread; mode 1 asks for 30 days and any other mode for 36 months.
        return activity.mode == 1 ? 
        	activity.usageStore.getDailyRecords(30, activity.interfaceIndex) : 
        	activity.usageStore.getMonthlyRecords(36, activity.interfaceIndex);
	}
}
