package com.qihoo.srautosdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Step counts saved by day ("yyyy-MM-dd" in the local time zone), several rows a day.
 */
final class StepDatabase extends SQLiteOpenHelper {
    private static StepDatabase instance;

    private StepDatabase(Context context) {
        super(context.getApplicationContext(), "srauto_steps.db", null, 1);
    }

    static synchronized StepDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StepDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE steps (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT NOT NULL, steps INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The day a time falls on, as rows are keyed. */
    String getDateString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** Same key as getDateString. */
    String dayKey(long time) {
        return getDateString(time);
    }

    void insert(StepRecord record) {
        ContentValues values = new ContentValues();
        values.put("date", record.getDate());
        values.put("steps", record.getSteps());
        getWritableDatabase().insert("steps", null, values);
    }

    List<StepRecord> loadRecords(String date) {
        List<StepRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("steps", new String[]{"date", "steps"}, "date = ?",
                new String[]{date}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                StepRecord record = new StepRecord();
                record.setDate(cursor.getString(0));
                record.setSteps(cursor.getLong(1));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
