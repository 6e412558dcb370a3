package info.myapp.allemailaccess.reminder.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import info.myapp.allemailaccess.reminder.data.local.model.EmailReminderImpl
import kotlinx.coroutines.flow.Flow

@Dao
interface ReminderDao {
    @Query("SELECT * FROM reminder")
    fun getAll(): Flow<List<EmailReminderImpl>>

    /**
     * LIKE on an integer id acts as an equality match here; null when no reminder has the id.
     */
    @Query("SELECT * FROM reminder WHERE id LIKE :id")
    fun getReminder(id: Int): EmailReminderImpl?

    /**
     * REPLACE deletes the conflicting row and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(reminder: EmailReminderImpl): Long

    @Delete
    suspend fun delete(reminder: EmailReminderImpl)
}
