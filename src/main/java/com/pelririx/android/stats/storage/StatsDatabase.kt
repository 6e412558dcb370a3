/*
 * Room database for stats events, with one table and one DAO for each of the three event entities.
 */
package com.pelririx.android.stats.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import com.pelririx.android.stats.events.Event
import com.pelririx.android.stats.events.IapEvent
import com.pelririx.android.stats.events.SubEvent
import dao.EventDao
import dao.IapEventDao
import dao.SubEventDao

/**
 * Changing any entity means raising the version. Schemas are not exported to files.
 */
@Database(entities = [Event::class, SubEvent::class, IapEvent::class], version = 4, exportSchema = false)
abstract class StatsDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao
    abstract fun subEventDao(): SubEventDao
    abstract fun iapEventDao(): IapEventDao
}
