/*
 * Mutable day-and-bytes record. The Calendar is kept by reference, and the add methods let readers
 * fold pending, unflushed bytes into totals read from the database.
 */
package com.obvizo.dumeter.stats;

import java.util.Calendar;

public final class TrafficRecord {
    private Calendar day;
    private long recv;
    private long sent;

    public TrafficRecord(Calendar day, long sent, long recv) {
        this.day = day;
        this.sent = sent;
        this.recv = recv;
    }

    public final Calendar getDay() {
        return this.day;
    }

    public final void setDay(Calendar day) {
        this.day = day;
    }

    public final long getSent() {
        return this.sent;
    }

    public final void setSent(long sent) {
        this.sent = sent;
    }

    public final void addSent(long bytes) {
        this.sent += bytes;
    }

    public final long getRecv() {
        return this.recv;
    }

    public final void setRecv(long recv) {
        this.recv = recv;
    }

    public final void addRecv(long bytes) {
        this.recv += bytes;
    }

    /**
     * Used both for the threshold check and for the displayed usage figures.
     */
    public final long getTotal() {
        return this.sent + this.recv;
    }
}
