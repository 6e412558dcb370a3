/*
 * Room access interface for the calendar_events table: it inserts and updates rows, reads one by
 * id, deletes by ids, and streams ordered lists as Flows that Room re-emits when the table
 * changes.
 */
package info.myapp.allemailaccess.calendar.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import kotlinx.coroutines.flow.Flow

@Dao
interface EventDAO {

    /**
     * REPLACE means inserting an existing event_id overwrites that row, and the returned Long is
     * the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(event: CalendarEvents) : Long

    @Query("SELECT * FROM calendar_events WHERE event_id LIKE :eventId")
    fun getEventById(eventId: Long): CalendarEvents

    @Update
    fun updateEvent(event:CalendarEvents)

    @Query("SELECT * FROM calendar_events ORDER BY event_date ASC")
    fun getEventsList(): Flow<List<CalendarEvents>>


    @Query("SELECT * FROM calendar_events WHERE event_start_time >= :fromDate ORDER BY event_start_time ASC")
    fun getUpComingEventsList(fromDate: Long): Flow<List<CalendarEvents>>

    @Query("DELETE FROM calendar_events WHERE event_id IN (:eventId)")
    fun deleteById(vararg eventId : Long)
}
