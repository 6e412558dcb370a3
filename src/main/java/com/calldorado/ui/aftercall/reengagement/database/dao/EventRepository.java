/*
 * One SQLiteOpenHelper over cdo_events.db, cached per application context. onCreate creates the
 * events table the first time the file is opened, and insert maps an EventModel field by field
 * onto one row.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Keeps the events in the SDK's SQLite database. */
public class EventRepository extends SQLiteOpenHelper {
    private static EventRepository instance;
    private final Context context;

    private EventRepository(Context context) {
        // Schema version 1; the helper calls onCreate only when the database file does not exist
        // yet.
        super(context, "cdo_events.db", null, 1);
        this.context = context;
    }

    public static synchronized EventRepository getInstance(Context context) {
        // Rebuilt only when a different application context arrives, compared by identity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventRepository(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id autoincrements, and the boolean fields land in INTEGER columns as 1 or 0.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, missed INTEGER, completed INTEGER, "
                + "outgoing INTEGER, source TEXT, date TEXT, name TEXT, phone_number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(EventModel event) {
        ContentValues values = new ContentValues();
        // Enums are stored by name, so renaming a constant changes what new rows contain.
        values.put("category", event.category.name());
        values.put("missed", event.missed);
        values.put("completed", event.completed);
        values.put("outgoing", event.outgoing);
        values.put("source", event.source.name());
        values.put("date", event.date);
        values.put("name", event.name);
        values.put("phone_number", event.phoneNumber);
        // getWritableDatabase may open or create the file on the calling thread; insert returns
        // the new row id, or -1 on error.
        return getWritableDatabase().insert("events", null, values);
    }
}
