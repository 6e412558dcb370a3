/*
 * Room access to the queued stats events: insert, read a batch oldest-first, delete sent ones, and
 * check for emptiness.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pelririx.android.stats.events.Event

@Dao
interface EventDao {
    @Insert
    suspend fun insert(vararg events: Event)

    /**
     * Rows come back in id order, so a batch holds the earliest inserted events first, up to
     * limit.
     */
    @Query("SELECT * FROM Event ORDER BY id LIMIT :limit")
    suspend fun getEvents(limit: Int): List<Event>

    /**
     * Deletion matches on event_id, not on the row id. Ids that are not present are simply
     * ignored.
     */
    @Query("DELETE FROM Event WHERE event_id IN (:eventIds)")
    suspend fun deleteEvents(eventIds: List<String>)

    /**
     * This returns true when the table is empty.
     */
    @Query("SELECT NOT EXISTS (SELECT 1 FROM Event)")
    suspend fun isNoEvents(): Boolean
}
