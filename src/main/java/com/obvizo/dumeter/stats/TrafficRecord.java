package com.obvizo.dumeter.stats;

import java.util.Calendar;

/**
 * Byte counts for one day or one billing cycle, with day as its start. The given Calendar is kept
 * as is, so changing it changes the record.
 */
public final class TrafficRecord {
    private Calendar day;
    private long recv;
    private long sent;

    public TrafficRecord(Calendar calendar, long j, long j2) {
        this.day = calendar;
        this.sent = j;
        this.recv = j2;
    }

    public final Calendar getDay() {
        return this.day;
    }

    public final void setDay(Calendar calendar) {
        this.day = calendar;
    }

    public final long getSent() {
        return this.sent;
    }

    public final void setSent(long j) {
        this.sent = j;
    }

    public final void addSent(long j) {
        this.sent += j;
    }

    public final long getRecv() {
        return this.recv;
    }

    public final void setRecv(long j) {
        this.recv = j;
    }

    public final void addRecv(long j) {
        this.recv += j;
    }

    public final long getTotal() {
        return this.sent + this.recv;
    }
}
