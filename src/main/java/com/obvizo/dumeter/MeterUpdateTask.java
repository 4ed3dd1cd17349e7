package com.obvizo.dumeter;

import android.os.AsyncTask;
import android.text.format.Formatter;

import com.obvizo.dumeter.stats.TrafficRecord;

import java.util.Calendar;

/**
 * Loads the four usage totals and the chart data off the UI thread, then fills the main screen's
 * cells and the cellular limit bar on the UI thread.
 */
final class MeterUpdateTask extends AsyncTask {
    private DuMeterMainActivity activity;

    MeterUpdateTask(DuMeterMainActivity duMeterMainActivity) {
        this.activity = duMeterMainActivity;
    }

    private MeterUpdateTask(DuMeterMainActivity duMeterMainActivity, byte b) {
        this.activity = duMeterMainActivity;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        Calendar calendar = Calendar.getInstance();
        // Fixed order, read back by index in onPostExecute: 0 cellular today, 1 cellular this
        // cycle, 2 Wi-Fi today, 3 Wi-Fi this cycle.
        TrafficRecord[] trafficRecordArr = {this.activity.usageDatabase.getDayRecord(calendar, 0), this.activity.usageDatabase.getCurrentMonthRecord(0), this.activity.usageDatabase.getDayRecord(calendar, 1), this.activity.usageDatabase.getCurrentMonthRecord(1)};
        this.activity.chartView.loadWeekData();
        return trafficRecordArr;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        long max;
        int round;
        TrafficRecord[] trafficRecordArr = (TrafficRecord[]) obj;
        this.activity.cellTodayBytes.setText(Formatter.formatShortFileSize(this.activity, trafficRecordArr[0].getTotal()));
        this.activity.cellTotalBytes.setText(Formatter.formatShortFileSize(this.activity, trafficRecordArr[1].getTotal()));
        this.activity.cellTotalSince.setText(String.format(this.activity.sinceText, DateFormats.formatDateTime(this.activity, trafficRecordArr[3].getDay())));
        this.activity.wifiTodayBytes.setText(Formatter.formatShortFileSize(this.activity, trafficRecordArr[2].getTotal()));
        this.activity.wifiTotalBytes.setText(Formatter.formatShortFileSize(this.activity, trafficRecordArr[3].getTotal()));
        this.activity.wifiTotalSince.setText(String.format(this.activity.sinceText, DateFormats.formatDateTime(this.activity, trafficRecordArr[3].getDay())));
        if (this.activity.cellAlertEnabled) {
            // Allowance still left this cycle, clamped at 0 once usage passes the limit.
            max = Math.max(this.activity.cellAlertLimit - trafficRecordArr[1].getTotal(), 0L);
            // Percent of the limit still left, so the bars show 100 - round as used. Example:
            // limit 1000 MB, used 250 MB gives max 750 MB, round 75, and a bar at 25.
            round = (int) Math.round((max * 100.0d) / this.activity.cellAlertLimit);
        } else {
            max = 0;
            round = 0;
        }
        if (!this.activity.cellAlertEnabled) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            this.activity.cellProgressBarGood.setVisibility(8);
            this.activity.cellProgressBarWarn.setVisibility(8);
            this.activity.cellProgressText.setVisibility(8);
        } else {
            // Limit reached or passed: swap to the warning bar and the used-up text in the warning
            // color.
            if (max == 0) {
                this.activity.cellProgressText.setText(String.format(this.activity.monthlyUsedUpText, Formatter.formatShortFileSize(this.activity, this.activity.cellAlertLimit)));
                this.activity.cellProgressBarGood.setVisibility(8);
                this.activity.cellProgressBarWarn.setVisibility(0);
                this.activity.cellProgressBarWarn.setProgress(100 - round);
                this.activity.cellProgressText.setTextColor(this.activity.warnColor);
            } else {
                this.activity.cellProgressText.setText(String.format(this.activity.statusText, Formatter.formatShortFileSize(this.activity, this.activity.cellAlertLimit), Formatter.formatShortFileSize(this.activity, max), Integer.valueOf(round)));
                this.activity.cellProgressBarGood.setVisibility(0);
                this.activity.cellProgressBarWarn.setVisibility(8);
                this.activity.cellProgressBarGood.setProgress(100 - round);
                this.activity.cellProgressText.setTextColor(this.activity.okColor);
            }
            this.activity.cellProgressText.setVisibility(0);
        }
        this.activity.chartTitle.setVisibility(0);
        // Redraws the chart from the data loaded in doInBackground.
        this.activity.chartView.invalidate();
    }
}
