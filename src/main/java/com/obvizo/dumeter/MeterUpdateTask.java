/*
 * Refreshes the main screen's usage figures. doInBackground reads today's and the current cycle's
 * records for interfaces 0 and 1 from the activity's usageDatabase and loads the chart's week data
 * off the UI thread. onPostExecute then writes the totals into the activity's views, shows or
 * hides the cell alert bars and redraws the chart. All shared state lives in fields of the
 * activity, which must be set up before the task runs.
 */
package com.obvizo.dumeter;

import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;

import com.obvizo.dumeter.stats.TrafficRecord;

import java.util.Calendar;

final class MeterUpdateTask extends AsyncTask {
    private DuMeterMainActivity activity;

    MeterUpdateTask(DuMeterMainActivity duMeterMainActivity) {
        this.activity = duMeterMainActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Calendar calendar = Calendar.getInstance();
        // onPostExecute depends on this order: slots 0 and 1 are day and month for interface 0
        // (the cell fields), and slots 2 and 3 are the same for interface 1 (the wifi fields).
        TrafficRecord[] records = {this.activity.usageDatabase.getDayRecord(calendar, 0), this.activity.usageDatabase.getCurrentMonthRecord(0), this.activity.usageDatabase.getDayRecord(calendar, 1), this.activity.usageDatabase.getCurrentMonthRecord(1)};
        // The week data is loaded here, but the chart is only redrawn later on the UI thread in
        // onPostExecute.
        this.activity.chartView.loadWeekData();
        return records;
    }

    @Override
    protected final void onPostExecute(Object result) {
        long remaining;
        int percentLeft;
        TrafficRecord[] records = (TrafficRecord[]) result;
        this.activity.cellTodayBytes.setText(Formatter.formatShortFileSize(this.activity, records[0].getTotal()));
        this.activity.cellTotalBytes.setText(Formatter.formatShortFileSize(this.activity, records[1].getTotal()));
        this.activity.cellTotalSince.setText(String.format(this.activity.sinceText, DateFormats.formatDateTime(this.activity, records[3].getDay())));
        this.activity.wifiTodayBytes.setText(Formatter.formatShortFileSize(this.activity, records[2].getTotal()));
        this.activity.wifiTotalBytes.setText(Formatter.formatShortFileSize(this.activity, records[3].getTotal()));
        this.activity.wifiTotalSince.setText(String.format(this.activity.sinceText, DateFormats.formatDateTime(this.activity, records[3].getDay())));
        if (this.activity.cellAlertEnabled) {
            // remaining is clamped at 0, so usage over the limit gives remaining 0 and percentLeft
            // 0.
            remaining = Math.max(this.activity.cellAlertLimit - records[1].getTotal(), 0L);
            // Percent of the limit still left, so the bars show 100 - percentLeft as used.
            // Example: limit 1000 MB, used 250 MB gives remaining 750 MB, percentLeft 75, and a
            // bar at 25.
            percentLeft = (int) Math.round((remaining * 100.0d) / this.activity.cellAlertLimit);
        } else {
            // These placeholders only make both locals assigned; the branch below hides the bar
            // and the text without reading them.
            remaining = 0;
            percentLeft = 0;
        }
        if (!this.activity.cellAlertEnabled) {
            this.activity.cellProgressBarGood.setVisibility(View.GONE);
            this.activity.cellProgressBarWarn.setVisibility(View.GONE);
            this.activity.cellProgressText.setVisibility(View.GONE);
        } else {
            // With nothing left the warning bar and colour are used instead; since percentLeft is
            // 0, the bar is drawn full at 100.
            if (remaining == 0) {
                this.activity.cellProgressText.setText(String.format(this.activity.monthlyUsedUpText, Formatter.formatShortFileSize(this.activity, this.activity.cellAlertLimit)));
                this.activity.cellProgressBarGood.setVisibility(View.GONE);
                this.activity.cellProgressBarWarn.setVisibility(View.VISIBLE);
                this.activity.cellProgressBarWarn.setProgress(100 - percentLeft);
                this.activity.cellProgressText.setTextColor(this.activity.warnColor);
            } else {
                // statusText takes the limit, the remaining amount and the percent left, in that
                // order.
                this.activity.cellProgressText.setText(String.format(this.activity.statusText, Formatter.formatShortFileSize(this.activity, this.activity.cellAlertLimit), Formatter.formatShortFileSize(this.activity, remaining), percentLeft));
                this.activity.cellProgressBarGood.setVisibility(View.VISIBLE);
                this.activity.cellProgressBarWarn.setVisibility(View.GONE);
                this.activity.cellProgressBarGood.setProgress(100 - percentLeft);
                this.activity.cellProgressText.setTextColor(this.activity.okColor);
            }
            this.activity.cellProgressText.setVisibility(View.VISIBLE);
        }
        // The chart title stays hidden until the first update completes, and invalidate makes the
        // chart draw the week data that was loaded in the background.
        this.activity.chartTitle.setVisibility(View.VISIBLE);
        this.activity.chartView.invalidate();
    }
}
