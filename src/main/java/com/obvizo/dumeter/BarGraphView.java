/*
 * Draws a seven-day bar chart of daily traffic for interface 0, interface 1 or both summed, chosen
 * by mode. loadWeekData fetches up to seven daily records per interface from the DataLogger, fills
 * days with no record with zero records, and computes the largest day for each mode. It then swaps
 * the new arrays in under dataLock, so onDraw always sees a cell and wifi pair from the same load.
 * onSizeChanged stores the view size and colours that onDraw uses to lay out bars. Until
 * loadWeekData has run, onDraw draws nothing.
 */
package com.obvizo.dumeter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Formatter;
import android.view.View;

import com.obvizo.dumeter.stats.DataLogger;
import com.obvizo.dumeter.stats.TrafficRecord;

import java.util.Calendar;
import java.util.HashMap;

public final class BarGraphView extends View {
    private int width;
    private int height;

    private DataLogger usageStore;

    // 0 = interface 0 (cell), 1 = interface 1 (wifi), 2 = both added up
    public int mode;
    
    /**
     * Interface 0 and interface 1 records, index 0 being six days ago.
     */
    private TrafficRecord[] cellDays;
    private TrafficRecord[] wifiDays;
    /**
     * Guards the swap of cellDays and wifiDays, so a draw never pairs one load's cell array with
     * another load's wifi array.
     */
    private Object dataLock = new Object();
    
    /**
     * Largest single-day value for modes 0, 1 and 2, used by onDraw as the top of the scale;
     * loadWeekData writes them outside the lock.
     */
    private long maxCell;
    private long maxWifi;
    private long maxTotal;
    private int barColor;
    private int textColor;

    public BarGraphView(Context context, DataLogger usageStore) {
        super(context);
        this.usageStore = usageStore;
    }

    public final void loadWeekData() {
        // Both calls ask for seven days; the date lookup below also covers days the store does not
        // return.
        TrafficRecord[] cache0 = usageStore.getDailyRecords(7, 0);
        TrafficRecord[] cache1 = usageStore.getDailyRecords(7, 1);
        
        // Keyed by Calendar, so a lookup matches only when a record's day equals the midnight
        // Calendar built below under Calendar.equals, which compares the time and the calendar
        // settings.
        HashMap<Calendar, TrafficRecord> map0 = new HashMap<Calendar, TrafficRecord>(14);
        HashMap<Calendar, TrafficRecord> map1 = new HashMap<Calendar, TrafficRecord>(14);
        
        // convert cache arrays to hashmap
        for(TrafficRecord rec : cache0) {
        	map0.put(rec.getDay(), rec);
        }
        for(TrafficRecord rec : cache1) {
        	map1.put(rec.getDay(), rec);
        }
        
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        // Starts at midnight six days ago, so index 0 is six days ago and index 6 is today.
        date.add(Calendar.DATE, -6);
        
        TrafficRecord u;
        TrafficRecord[] cellDays = new TrafficRecord[7];
        TrafficRecord[] wifiDays = new TrafficRecord[7];

        maxCell = maxWifi = maxTotal = 0;
        
        for(int i = 0; i < 7; i++) {
        	u = map0.get(date);
        	
        	if(u == null) {
        		// The clone is needed because date moves forward each pass; sharing it would leave
        		// every filler record on the last day.
        		u = new TrafficRecord((Calendar)date.clone(), 0, 0);
        	}
        	
        	cellDays[i] = u;
        	
        	u = map1.get(date);
        	
        	if(u == null) {
        		u = new TrafficRecord((Calendar)date.clone(), 0, 0);
        	}
        	
        	wifiDays[i] = u;
        	
        	if(cellDays[i].getTotal() > maxCell) {
        		maxCell = cellDays[i].getTotal();
        	}
        	
        	if(wifiDays[i].getTotal() > maxWifi) {
        		maxWifi = wifiDays[i].getTotal();
        	}
        	
        	// maxTotal is the largest single-day sum, which can be less than maxCell + maxWifi.
        	if(cellDays[i].getTotal() + wifiDays[i].getTotal() > maxTotal) {
        		maxTotal = cellDays[i].getTotal() + wifiDays[i].getTotal();
        	}
        	
            date.add(Calendar.DATE, 1);
        }
        
        // The arrays are built as locals first, so onDraw never sees a half-filled week.
        synchronized (dataLock) {
        	this.cellDays = cellDays;
        	this.wifiDays = wifiDays;
		}
    }

    @Override
    protected final void onDraw(Canvas canvas) {
    	TrafficRecord[] cellDaysCopy;
    	TrafficRecord[] wifiDaysCopy;

    	synchronized (dataLock) {
    		if(cellDays == null || wifiDays == null) {
    			return;
    		}
    		
    		// take the current arrays under the lock
    		cellDaysCopy = cellDays;
    		wifiDaysCopy = wifiDays;
		}

        RectF rect = new RectF();
        // Seven equal slots, each bar taking about two thirds of its slot. For width 700: barWidth
        // 100, barSpacing 33, left = (700 - 700 + 33) / 2 = 16, so the bars span 16 to 683 and the
        // margins are even.
        int barWidth = width / 7;
        int barSpacing = barWidth / 3;
        int left = (width - barWidth*7 + barSpacing) / 2; 
        long maxValue = 0;
        
        // A mode outside 0 to 2 leaves maxValue and every bar value at 0, so only flat bars are
        // drawn.
        switch(mode) {
        case 0:
        	maxValue = maxCell;
        	break;
        	
        case 1:
        	maxValue = maxWifi;
        	break;
        	
        case 2:
        	maxValue = maxTotal;
        	break;
        }

        Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        Paint captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        barPaint.setColor(barColor);        
        labelPaint.setColor(textColor);
        captionPaint.setColor(textColor);

        // Text is a quarter of a slot, capped at 22 px: barWidth 100 gives 22 and barWidth 60
        // gives 15.
        int textSize = barWidth / 4;
        if(textSize > 22) {
        	textSize = 22;
        }
        labelPaint.setTextSize(textSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        captionPaint.setTextSize(textSize);
        captionPaint.setTextAlign(Paint.Align.CENTER);
        
        // calculate actual pixel height of text labels
        int yoffset = Math.round(-captionPaint.ascent() + captionPaint.descent()) + 4;

        // The largest value maps to the height minus two text lines; a week with no use draws
        // empty bars.
        float ratio = maxValue > 0 ? ((float)(height - yoffset*2)) / ((float)maxValue) : 0;
        
        for (int i = 0; i < 7; i++) {
        	// calculate the actual value to be shown
        	long value = 0;
            switch(mode) {
            case 0:
            	value = cellDaysCopy[i].getTotal();
            	break;
            	
            case 1:
            	value = wifiDaysCopy[i].getTotal();
            	break;
            	
            case 2:
            	value = cellDaysCopy[i].getTotal() + wifiDaysCopy[i].getTotal();
            	break;
            }
            
            // Bars grow up from a baseline one text line above the bottom, leaving that line for
            // the date and room above the tallest bar for its value label.
            float top = height - yoffset - (value * ratio);
            // draw the column shape
            rect.set(left, top, left + barWidth - barSpacing, height - yoffset);
            canvas.drawRect(rect, barPaint);
            left += barWidth;
            // draw the labels
            int midPoint = left - (barSpacing + barWidth) / 2;
            // Both arrays carry the same days, so the date comes from cellDaysCopy whatever the
            // mode.
            canvas.drawText(DateFormats.formatDateTime(getContext(), cellDaysCopy[i].getDay()), midPoint, height - captionPaint.descent(), captionPaint);
            // The value label sits 4 px above the bar's top.
            canvas.drawText(Formatter.formatShortFileSize(getContext(), value), midPoint, top - 4, labelPaint);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Size and colours are set only here; onDraw uses them, and width and height stay 0 until
        // the first size change.
        width = w;
        height = h;
        
        Resources res = getResources();
        barColor = res.getColor(R.color.graph_bars);
        textColor = res.getColor(R.color.graph_text);
    }
}
