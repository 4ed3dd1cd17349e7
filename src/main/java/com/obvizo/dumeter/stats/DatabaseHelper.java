/*
 * Creates and upgrades dumeter.db at schema version 3. last_values gets one row per interface
 * index, seeded with zero readings and null alert times, and each name in DataLogger.TABLES gets a
 * daily table.
 */
package com.obvizo.dumeter.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
    private DataLogger dataLogger;

    public DatabaseHelper(DataLogger dataLogger, Context context) {
        super(context, "dumeter.db", null, 3);
        this.dataLogger = dataLogger;
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE last_values (intf INT UNIQUE, sent LONG NOT NULL, recv LONG NOT NULL, alert_time DATETIME, notify_time DATETIME);");
        for (int i = 0; i < DataLogger.TABLES.length; i++) {
            // dt UNIQUE makes DataLogger.flush's insert fail for a day that already has a row, so
            // that row is updated instead.
            sQLiteDatabase.execSQL("CREATE TABLE " + DataLogger.TABLES[i] + " (dt DATE UNIQUE, sent LONG NOT NULL, recv LONG NOT NULL);");
            sQLiteDatabase.execSQL("INSERT INTO last_values (intf,sent,recv,alert_time,notify_time) VALUES (" + Integer.toString(i) + ",0,0,NULL,NULL);");
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops all tables and recreates them, discarding stored history.
        for (String str : DataLogger.TABLES) {
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + str + ";");
        }
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS last_values;");
        onCreate(sQLiteDatabase);
    }
}
