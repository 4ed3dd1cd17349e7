/*
 * Each click advances the activity's BarGraphView mode modulo 3 (0 to 1 to 2, then back to 0),
 * shows the chart_titles entry at that same index as the title, and redraws the chart.
 */
package com.obvizo.dumeter;

import android.view.View;

/**
 * Each tap moves the chart to its next mode: mobile, Wi-Fi, both, then mobile again.
 */
final class ChartClickListener implements View.OnClickListener
{
	private DuMeterMainActivity activity;
	
	ChartClickListener(DuMeterMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		BarGraphView chart = activity.chartView;
		chart.mode = (chart.mode + 1) % 3;
		activity.chartTitle.setText(activity.getResources().getStringArray(R.array.chart_titles)[chart.mode]);
		chart.invalidate();
	}
}
