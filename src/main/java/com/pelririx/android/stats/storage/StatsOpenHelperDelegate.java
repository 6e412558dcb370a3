/*
 * Defines schema version 4 for the three stats tables and supplies the hooks RoomOpenHelper calls
 * while opening the file. Creation and destructive migration run DDL here, then each lifecycle
 * step forwards to the callbacks registered on the StatsDatabase_Impl it holds. onValidateSchema
 * compares the expected layout of each table with the one read from disk and reports the first
 * mismatch.
 */
package com.pelririx.android.stats.storage;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class StatsOpenHelperDelegate extends RoomOpenHelper.Delegate {
    public final StatsDatabase_Impl database;

    public StatsOpenHelperDelegate(StatsDatabase_Impl database) {
        // The version passed up is what Room compares with the file's version to decide whether
        // migrations run.
        super(4);
        this.database = database;
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS leaves existing tables untouched. The NOT NULL flags, with optional_params
        // left nullable, must match onValidateSchema exactly or validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_name` TEXT NOT NULL, `event_id` TEXT NOT NULL, `time` INTEGER NOT NULL, `cgid` TEXT NOT NULL, `optional_params` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SubEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT NOT NULL, `renew_count` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `IapEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT NOT NULL)");
        // Room keeps a single row with id 42 in room_master_table; INSERT OR REPLACE overwrites it
        // with the same hash given to RoomOpenHelper in createOpenHelper.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '52c3345eec7052f0539c991a32e2abb5')");
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        // Tables are dropped before callbacks run, so onDestructiveMigration sees the database
        // without them.
        db.execSQL("DROP TABLE IF EXISTS `Event`");
        db.execSQL("DROP TABLE IF EXISTS `SubEvent`");
        db.execSQL("DROP TABLE IF EXISTS `IapEvent`");
        List<RoomDatabase.Callback> _callbacks = StatsDatabase_Impl.getIapEventCallbacks(database);
        // A null list means no callbacks were registered, and the loop is skipped.
        if (_callbacks != null) {
            for (RoomDatabase.Callback _callback : _callbacks) {
                _callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        List<RoomDatabase.Callback> _callbacks = StatsDatabase_Impl.getEventCallbacks(database);
        if (_callbacks != null) {
            for (RoomDatabase.Callback _callback : _callbacks) {
                _callback.onCreate(db);
            }
        }
    }

    @Override
    public final void onOpen(SupportSQLiteDatabase db) {
        // The database is stored and the invalidation tracker started before any onOpen callback
        // runs, so callbacks that query or observe tables find it ready.
        StatsDatabase_Impl.setDatabase(database, db);
        StatsDatabase_Impl.initInvalidationTracker(database, db);
        List<RoomDatabase.Callback> _callbacks = StatsDatabase_Impl.getSubEventCallbacks(database);
        if (_callbacks != null) {
            for (RoomDatabase.Callback _callback : _callbacks) {
                _callback.onOpen(db);
            }
        }
    }

    @Override
    public final void onPreMigrate(SupportSQLiteDatabase db) {
        // Clears FTS sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(
            SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, not-null flag, position in the primary key (1 for
        // id, 0 otherwise) and default value. Example: an Event table whose optional_params was
        // declared NOT NULL reads back notNull true, so equals fails and false is returned with
        // both layouts.
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(6);
        _columnsEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("event_name", new TableInfo.Column("event_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("cgid", new TableInfo.Column("cgid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("optional_params", new TableInfo.Column("optional_params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvent = new TableInfo("Event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        // TableInfo.read inspects the table as it exists in the file, and the two TableInfo values
        // are compared whole.
        final TableInfo _existingEvent = TableInfo.read(db, "Event");
        if (! _infoEvent.equals(_existingEvent)) {
            // Validation stops at the first mismatched table; later tables go unchecked, and the
            // message names the table and its entity class.
            return new RoomOpenHelper.ValidationResult(false, "Event(com.pelririx.android.stats.events.Event).\n"
                    + " Expected:\n" + _infoEvent + "\n"
                    + " Found:\n" + _existingEvent);
        }
        // SubEvent expects id, order_id and renew_count, all NOT NULL, with no foreign keys or
        // indices.
        final HashMap<String, TableInfo.Column> _columnsSubEvent = new HashMap<String, TableInfo.Column>(3);
        _columnsSubEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubEvent.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubEvent.put("renew_count", new TableInfo.Column("renew_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubEvent = new TableInfo("SubEvent", _columnsSubEvent, _foreignKeysSubEvent, _indicesSubEvent);
        final TableInfo _existingSubEvent = TableInfo.read(db, "SubEvent");
        if (! _infoSubEvent.equals(_existingSubEvent)) {
            return new RoomOpenHelper.ValidationResult(false, "SubEvent(com.pelririx.android.stats.events.SubEvent).\n"
                    + " Expected:\n" + _infoSubEvent + "\n"
                    + " Found:\n" + _existingSubEvent);
        }
        // IapEvent is checked last, expecting only id and order_id.
        final HashMap<String, TableInfo.Column> _columnsIapEvent = new HashMap<String, TableInfo.Column>(2);
        _columnsIapEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIapEvent.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIapEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIapEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIapEvent = new TableInfo("IapEvent", _columnsIapEvent, _foreignKeysIapEvent, _indicesIapEvent);
        final TableInfo _existingIapEvent = TableInfo.read(db, "IapEvent");
        if (! _infoIapEvent.equals(_existingIapEvent)) {
            return new RoomOpenHelper.ValidationResult(false, "IapEvent(com.pelririx.android.stats.events.IapEvent).\n"
                    + " Expected:\n" + _infoIapEvent + "\n"
                    + " Found:\n" + _existingIapEvent);
        }
        // Reached only when all three tables match; success carries a null message.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
};
