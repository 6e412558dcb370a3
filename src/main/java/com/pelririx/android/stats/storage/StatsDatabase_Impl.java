/*
 * Concrete Room database for the Event, SubEvent and IapEvent tables, wiring the open helper,
 * invalidation tracking, table clearing and lazily built DAOs. createOpenHelper hands a
 * StatsOpenHelperDelegate to RoomOpenHelper; that delegate calls back into the static accessors
 * here to read registered callbacks, store the opened database and start the invalidation tracker.
 * Each DAO field is volatile and built at most once under a lock on this instance.
 */
package com.pelririx.android.stats.storage;

import dao.EventDao;
import dao.IapEventDao;
import dao.IapEventDaoImpl;
import dao.SubEventDao;
import dao.SubEventDaoImpl;
import dao.SubEventDaoImpl2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StatsDatabase_Impl extends StatsDatabase {
    public volatile SubEventDaoImpl eventDao;

    public volatile SubEventDaoImpl2 subEventDao;

    public volatile IapEventDaoImpl iapEventDao;

    // Accessors used by the open helper delegate to reach the registered callbacks
    public static List<RoomDatabase.Callback> getEventCallbacks(StatsDatabase_Impl impl) {
        // All three callback accessors return the same mCallbacks list, so create, open and
        // destructive-migration callbacks come from one registration.
        return impl.mCallbacks;
    }

    public static List<RoomDatabase.Callback> getSubEventCallbacks(StatsDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static List<RoomDatabase.Callback> getIapEventCallbacks(StatsDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash equals the identity_hash that createAllTables writes into
        // room_master_table; RoomOpenHelper compares the stored value with it on open to detect a
        // schema that does not match.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new StatsOpenHelperDelegate(this), "52c3345eec7052f0539c991a32e2abb5", "da67ad7539ab0d638e74781a7909c32c");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(configuration.context)
                .d(configuration.name)
                .c(_openCallback)
                .b();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow tables or views exist, so both maps are empty; the watched names must match
        // the tables the delegate creates.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Event","SubEvent","IapEvent");
    }

    @Override
    public final void clearAllTables() {
        // The check throws on the main thread instead of blocking it with disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so on failure no table is left half
            // cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Event`");
            _db.execSQL("DELETE FROM `SubEvent`");
            _db.execSQL("DELETE FROM `IapEvent`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint flushes the log into the main
            // file; VACUUM runs only when no outer transaction is still open, because SQLite
            // rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Every DAO maps to an empty list because none needs a type converter.
        _typeConvertersMap.put(EventDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(SubEventDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(IapEventDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs or auto-migrations exist, so both methods return empty
        // collections.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    /**
     * Bridges used by the delegate's onOpen: one starts the invalidation tracker on the opened
     * database, the other stores it as mDatabase.
     */
    public static void initInvalidationTracker(StatsDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    public static void setDatabase(StatsDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
    }

    @Override
    public final SubEventDao getEventDao() {
        // Double-checked locking: the unlocked read returns an existing DAO quickly, and the
        // second check inside the lock stops two threads that both saw null from building two
        // instances. The other two getters repeat this for their own fields.
        if (eventDao != null) {
            return eventDao;
        } else {
            synchronized(this) {
                if(eventDao == null) {
                    eventDao = new SubEventDaoImpl(this);
                }
                return eventDao;
            }
        }
    }

    @Override
    public final IapEventDao getSubEventDao() {
        if (subEventDao != null) {
            return subEventDao;
        } else {
            synchronized(this) {
                if(subEventDao == null) {
                    subEventDao = new SubEventDaoImpl2(this);
                }
                return subEventDao;
            }
        }
    }

    @Override
    public final EventDao getIapEventDao() {
        if (iapEventDao != null) {
            return iapEventDao;
        } else {
            synchronized(this) {
                if(iapEventDao == null) {
                    iapEventDao = new IapEventDaoImpl(this);
                }
                return iapEventDao;
            }
        }
    }
}
