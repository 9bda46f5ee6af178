/*
 * Opens video_history.db through SQLiteOpenHelper, which runs onCreate to build the
 * video_history_list table only when the database file does not exist yet.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the video history database for VideoHistoryDBOperation.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "video_history.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row is one history entry; the autoincrement _id means SQLite never reuses an id,
        // even after rows are deleted.
        db.execSQL("create table video_history_list(_id integer primary key autoincrement,"
                + " poster_url text, sid text, title text, duration integer, score integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
