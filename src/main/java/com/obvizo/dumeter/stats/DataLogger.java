/*
 * Keeps per-interface traffic totals. updateCounters turns cumulative byte readings into deltas
 * held in memory, and flush adds those deltas to the SQLite row for lastDay and saves the last
 * readings and alert times in last_values. The record readers first flush when a minute has passed
 * or the day has changed, then fold any still-pending bytes into the day or billing cycle those
 * bytes belong to. open must run before any call that touches db. All public methods are
 * synchronized on the instance.
 */
package com.obvizo.dumeter.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DataLogger {
    /**
     * The index into this array is the interface index used by every per-interface array here and
     * by the intf column of last_values.
     */
    static final String[] TABLES = {"stats_cell", "stats_wifi", "stats_bt"};
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SQLiteDatabase db;
    private long lastCheckTime;
    private final Context mContext;
    /**
     * Day the pending bytes belong to. Until the first flush it holds the construction time rather
     * than midnight, so the first refresh check normally sees a changed day and flushes.
     */
    private Calendar lastDay = Calendar.getInstance();
    private long[] sentBytes = {0, 0, 0};
    private long[] recvBytes = {0, 0, 0};
    /**
     * Last cumulative readings per interface. They are kept across restarts through last_values,
     * so the next reading only adds the difference.
     */
    private long[] last_sent = {0, 0, 0};
    private long[] last_recv = {0, 0, 0};
    private long[] alertThreshold = {0, 0, 0};
    /**
     * When interface 0 first went over its threshold, and when a notification was last signalled.
     * Both are null while usage is under the threshold.
     */
    private Calendar[] alertTime = {null, null, null};
    private Calendar[] notifyTime = {null, null, null};
    private int billingDay = 1;

    public DataLogger(Context context) {
        this.mContext = context;
    }

    private static Calendar parseDay(String str) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dayFormat.parse(str));
        } catch (ParseException e) {
            Log.e("DataLogger", e.getMessage(), e);
        }
        return calendar;
    }

    /**
     * Mutates and returns the given Calendar.
     */
    private static Calendar truncateToDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String formatDay(Calendar calendar) {
        return dayFormat.format(calendar.getTime());
    }

    private static Calendar parseDateTime(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateTimeFormat.parse(str));
        } catch (ParseException e) {
            Log.e("DataLogger", e.getMessage(), e);
        }
        return calendar;
    }

    private static String formatDateTime(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        return dateTimeFormat.format(calendar.getTime());
    }

    // Start of the billing cycle that lies the given number of cycles back.
    private synchronized Calendar cycleStart(int i) {
        Calendar calendar = Calendar.getInstance();
        // Example with billingDay 15: on the 20th, the cycle for i=0 starts on the 15th of this
        // month; on the 10th, it starts on the 15th of last month. The time of day is kept, not
        // truncated.
        if (calendar.get(Calendar.DAY_OF_MONTH) >= this.billingDay) {
            calendar.set(Calendar.DAY_OF_MONTH, this.billingDay);
            calendar.add(Calendar.MONTH, -i);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, this.billingDay);
            calendar.add(Calendar.MONTH, -i - 1);
        }
        return calendar;
    }

    // Pending counters are flushed once a minute and whenever the day changes.
    private synchronized boolean needsRefresh() {
        return this.lastCheckTime + 60000 < SystemClock.elapsedRealtime() || !this.lastDay.equals(truncateToDay(Calendar.getInstance()));
    }

    /**
     * Returns 1 when a notification is due, meaning the first check over the threshold or the
     * first one on a new day of the year. Returns 2 when usage has dropped back under the
     * threshold and the alert state was cleared, and 0 otherwise. Each state change is flushed so
     * it survives a restart.
     */
    public final synchronized int updateCellAlert() {
        int i = 2;
        if (isOverThreshold(0)) {
            if (this.alertTime[0] == null) {
                this.alertTime[0] = Calendar.getInstance();
                this.notifyTime[0] = Calendar.getInstance();
                flush();
                i = 1;
            } else if (this.notifyTime[0].get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                this.notifyTime[0] = Calendar.getInstance();
                flush();
                i = 1;
            } else {
                i = 0;
            }
        } else if (this.alertTime[0] != null) {
            this.alertTime[0] = null;
            this.notifyTime[0] = null;
            flush();
        } else {
            i = 0;
        }
        return i;
    }

    /**
     * Truncates the caller's Calendar in place. A day with no row yields zero counts, and pending
     * bytes are added only when the day is lastDay, the day they will be written to.
     */
    public final synchronized TrafficRecord getDayRecord(Calendar calendar, int i) {
        TrafficRecord trafficRecord;
        if (needsRefresh()) {
            flush();
        }
        trafficRecord = new TrafficRecord(truncateToDay(calendar), 0L, 0L);
        Cursor rawQuery = this.db.rawQuery("SELECT dt,sent,recv FROM " + TABLES[i] + " WHERE dt=?", new String[]{formatDay(calendar)});
        if (rawQuery.moveToNext()) {
            trafficRecord.setDay(parseDay(rawQuery.getString(0)));
            trafficRecord.setSent(rawQuery.getLong(1));
            trafficRecord.setRecv(rawQuery.getLong(2));
        }
        if (trafficRecord.getDay().equals(this.lastDay)) {
            trafficRecord.addSent(this.sentBytes[i]);
            trafficRecord.addRecv(this.recvBytes[i]);
        }
        rawQuery.close();
        return trafficRecord;
    }

    /**
     * Only interface 0 has a settable threshold; a threshold of 0 turns the check off.
     */
    public final synchronized void setAlertThreshold(long j) {
        this.alertThreshold[0] = j;
    }

    public final synchronized boolean isOverThreshold(int i) {
        return this.alertThreshold[i] != 0 && getCurrentMonthRecord(i).getTotal() > this.alertThreshold[i];
    }

    /**
     * Expects cumulative counters and returns false when neither value moved. Flushing first means
     * bytes read after midnight go to the new day. With stored readings at 0, as right after the
     * tables are created, the first reading adds the whole counter.
     */
    public final synchronized boolean updateCounters(int i, long sent, long recv) {
        boolean changed;
        if (needsRefresh()) {
            flush();
        }
        if (sent == this.last_sent[i] && recv == this.last_recv[i]) {
            changed = false;
        } else {
            // A smaller reading means the system counter was reset.
            if (sent < this.last_sent[i]) {
                this.last_sent[i] = 0;
            }
            if (recv < this.last_recv[i]) {
                this.last_recv[i] = 0;
            }
            // Example: last_sent 1000 and sent 1500 add 500; a later sent of 200 counts as a
            // reset, so last is taken as 0 and 200 is added.
            this.sentBytes[i] += sent - this.last_sent[i];
            this.recvBytes[i] += recv - this.last_recv[i];
            this.last_sent[i] = sent;
            this.last_recv[i] = recv;
            changed = true;
        }
        return changed;
    }

    /**
     * Returns one record per stored day after today minus i days, oldest first, so i=7 covers up
     * to seven days ending today. Days with no row are absent. If there are no rows at all, a
     * single lastDay record holding only the pending bytes is returned.
     */
    public final synchronized TrafficRecord[] getDailyRecords(int i, int i2) {
        TrafficRecord[] trafficRecordArr;
        if (needsRefresh()) {
            flush();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -i);
        Cursor rawQuery = this.db.rawQuery("SELECT dt,sent,recv FROM " + TABLES[i2] + " WHERE dt>? ORDER BY dt", new String[]{formatDay(calendar)});
        int count = rawQuery.getCount();
        if (count > 0) {
            TrafficRecord[] trafficRecordArr2 = new TrafficRecord[count];
            int i3 = 0;
            while (rawQuery.moveToNext()) {
                Calendar parseDay = parseDay(rawQuery.getString(0));
                trafficRecordArr2[i3] = new TrafficRecord(parseDay, rawQuery.getLong(1), rawQuery.getLong(2));
                i3++;
            }
            if (trafficRecordArr2[i3 - 1].getDay().equals(this.lastDay)) {
                trafficRecordArr2[i3 - 1].addSent(this.sentBytes[i2]);
                trafficRecordArr2[i3 - 1].addRecv(this.recvBytes[i2]);
            }
            trafficRecordArr = trafficRecordArr2;
        } else {
            trafficRecordArr = new TrafficRecord[]{new TrafficRecord((Calendar) this.lastDay.clone(), this.sentBytes[i2], this.recvBytes[i2])};
        }
        rawQuery.close();
        return trafficRecordArr;
    }

    /**
     * getMonthlyRecords(1, i) covers only the current cycle, so its last element is this cycle's
     * total.
     */
    public final synchronized TrafficRecord getCurrentMonthRecord(int i) {
        TrafficRecord[] monthlyRecords = getMonthlyRecords(1, i);
        return monthlyRecords.length == 0 ? new TrafficRecord(cycleStart(0), 0L, 0L) : monthlyRecords[monthlyRecords.length - 1];
    }

    /**
     * Requires open to have run. Pending counts are zeroed for every interface, and every
     * last_values row is rewritten whether or not it changed.
     */
    public final synchronized void flush() {
        for (int i = 0; i < TABLES.length; i++) {
            if (this.sentBytes[i] != 0 || this.recvBytes[i] != 0) {
                try {
                    // dt is UNIQUE, so if the day already has a row the insert fails and the catch
                    // adds the counts to that row instead.
                    this.db.execSQL("INSERT OR FAIL INTO " + TABLES[i] + " (dt,sent,recv) values (?,?,?)", new Object[]{formatDay(this.lastDay), Long.valueOf(this.sentBytes[i]), Long.valueOf(this.recvBytes[i])});
                } catch (SQLException e) {
                    this.db.execSQL("UPDATE " + TABLES[i] + " set sent=sent+?, recv=recv+? WHERE dt=?", new Object[]{Long.valueOf(this.sentBytes[i]), Long.valueOf(this.recvBytes[i]), formatDay(this.lastDay)});
                }
            }
            this.sentBytes[i] = 0;
            this.recvBytes[i] = 0;
            this.db.execSQL("UPDATE last_values set sent=?, recv=?, alert_time=?, notify_time=? WHERE intf=?", new Object[]{Long.valueOf(this.last_sent[i]), Long.valueOf(this.last_recv[i]), formatDateTime(this.alertTime[i]), formatDateTime(this.notifyTime[i]), Integer.valueOf(i)});
        }
        // lastDay moves to today only after the write, so bytes counted before midnight but
        // flushed after it still land on the old day.
        this.lastDay = truncateToDay(Calendar.getInstance());
        this.lastCheckTime = SystemClock.elapsedRealtime();
    }

    public final synchronized TrafficRecord[] getMonthlyRecords(int i, int i2) {
        TrafficRecord[] trafficRecordArr;
        if (needsRefresh()) {
            flush();
        }
        Calendar cycleStart = cycleStart(i - 1);
        // Shifting each dt back billingDay-1 days before taking its month start groups rows by
        // billing cycle. Example with billingDay 15: the 20th shifts to the 6th, keyed to the 1st
        // of that month, while the 10th shifts into the previous month.
        String str = this.billingDay > 1 ? "strftime('%Y-%m-01', dt, '" + Long.toString((-this.billingDay) + 1) + " days')" : "strftime('%Y-%m-01', dt)";
        Cursor rawQuery = this.db.rawQuery("SELECT " + str + " as month, sum(sent), sum(recv) FROM " + TABLES[i2] + " WHERE dt>=? GROUP BY " + str + " ORDER BY " + str, new String[]{formatDay(cycleStart)});
        int count = rawQuery.getCount();
        if (count > 0) {
            TrafficRecord[] trafficRecordArr2 = new TrafficRecord[count];
            int i3 = 0;
            while (rawQuery.moveToNext()) {
                Calendar parseDay = parseDay(rawQuery.getString(0));
                // Adding billingDay-1 days back turns the month key into the cycle's start day,
                // the 15th in that example.
                if (this.billingDay > 1) {
                    parseDay.add(Calendar.DATE, this.billingDay - 1);
                }
                trafficRecordArr2[i3] = new TrafficRecord(parseDay, rawQuery.getLong(1), rawQuery.getLong(2));
                i3++;
            }
            // Pending bytes belong to lastDay, which lies in the current cycle.
            if (trafficRecordArr2[i3 - 1].getDay().equals(truncateToDay(cycleStart(0)))) {
                trafficRecordArr2[i3 - 1].addSent(this.sentBytes[i2]);
                trafficRecordArr2[i3 - 1].addRecv(this.recvBytes[i2]);
            }
            trafficRecordArr = trafficRecordArr2;
        } else {
            trafficRecordArr = new TrafficRecord[]{new TrafficRecord(cycleStart(0), this.sentBytes[i2], this.recvBytes[i2])};
        }
        rawQuery.close();
        return trafficRecordArr;
    }

    /**
     * Opening may create the tables through DatabaseHelper. Each last_values row's intf selects
     * the slot it restores, so readings and alert state carry over from the previous run.
     */
    public final synchronized void open() {
        this.db = new DatabaseHelper(this, this.mContext).getWritableDatabase();
        Cursor rawQuery = this.db.rawQuery("SELECT intf,sent,recv,alert_time,notify_time FROM last_values", null);
        while (rawQuery.moveToNext()) {
            int i = rawQuery.getInt(0);
            this.last_sent[i] = rawQuery.getLong(1);
            this.last_recv[i] = rawQuery.getLong(2);
            this.alertTime[i] = parseDateTime(rawQuery.getString(3));
            this.notifyTime[i] = parseDateTime(rawQuery.getString(4));
        }
        rawQuery.close();
    }

    public final synchronized void setBillingDay(int i) {
        this.billingDay = i;
    }

    public final synchronized void close() {
        // db is cleared after closing, so a second close does nothing.
        if (this.db != null) {
            flush();
            this.db.close();
            this.db = null;
        }
    }
}
