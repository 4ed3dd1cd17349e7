/*
 * Formats a Calendar as a short, locale-aware date with an abbreviated month and no year; the
 * graph and the daily statistics table use it for day labels.
 */
package com.obvizo.dumeter;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public final class DateFormats {
	public static String formatDateTime(Context context, Calendar date) {
		return DateUtils.formatDateTime(context, date.getTimeInMillis(), 
				DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE);
	}
}
