/*
 * Covers the storage side of stats upload. The event DAO's batching and deletion are tested on an
 * in-memory Room database. The other two tests go through the SDK's own database from freshSdk:
 * one checks that events stay stored while no config handshake exists, and one checks how missing
 * daily-active-user days are filled in.
 */
package com.pelririx.android.stats

import androidx.room.Room
import com.pelririx.android.stats.StatsTestSupport.freshSdk
import com.pelririx.android.stats.StatsTestSupport.storedEvents
import com.pelririx.android.stats.StatsTestSupport.waitFor
import com.pelririx.android.stats.events.Event
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.storage.StatsDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StatsUploadTest {

    @Test
    fun eventDaoReadsInOrderInBatchesAndDeletesByEventId() = runBlocking {
        val context = freshSdk()
        // An in-memory database, separate from the SDK's singleton, so these rows never mix with
        // the SDK's own events.
        val db = Room.inMemoryDatabaseBuilder(context, StatsDatabase::class.java).build()
        val dao = db.eventDao()
        assertTrue(dao.isNoEvents())
        // Three DAU rows with timestamps 1, 2 and 3 and ids e1 to e3.
        dao.insert(*(1..3).map { Event(InternalEventKey.DAU, "e$it", it.toLong(), "g") }.toTypedArray())
        // A limit of 2 returns the two earliest rows, in order.
        assertEquals(listOf("e1", "e2"), dao.getEvents(2).map { it.eventId })
        // Deleting by event id removes e1 and e3 and leaves only e2.
        dao.deleteEvents(listOf("e1", "e3"))
        assertEquals(listOf("e2"), dao.getEvents(10).map { it.eventId })
        assertEquals(InternalEventKey.DAU, dao.getEvents(10).single().name)
        db.close()
    }

    @Test
    fun statsWaitInTheStoreUntilAConfigIsReceived() {
        val context = freshSdk()
        PelririxStats.appContext = context
        StatsUtils.prefs(context)
        // Initialised, but with no config received, so the event has no server to go to.
        PelririxStats.sdkState = stats.tasks.SdkState.INITIALISED
        PelririxStats.dispatchEvent(context, InternalEventKey.PRODUCTS)
        waitFor("stored") { storedEvents(context).isNotEmpty() }
        assertFalse(StatsUtils.serverHandshakeComplete())
        assertEquals(InternalEventKey.PRODUCTS, storedEvents(context).single().name)
    }

    @Test
    fun missedDaysAddOneRealAndSyntheticDaus() {
        val context = freshSdk()
        // With the last DAU three days back, one call adds three rows: the first real, the other
        // two marked synthetic.
        StatsUtils.prefs(context).saveDauTimestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
        StatsUtils.addDausIfMissing(context)
        waitFor("daus") { storedEvents(context).size == 3 }
        val synthetic = storedEvents(context).map { it.optionalParams!!.contains("\"synthetic\":true") }
        assertEquals(listOf(false, true, true), synthetic)
        // A second call on the same day must add nothing. The sleep gives any background insert
        // time to land before counting.
        StatsUtils.addDausIfMissing(context)
        Thread.sleep(200)
        assertEquals(3, storedEvents(context).size)
    }
}
