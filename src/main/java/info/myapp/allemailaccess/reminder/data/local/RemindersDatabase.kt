/*
 * Room database that holds the reminder and calendar event tables and exposes one DAO for each;
 * Room generates the implementation.
 */
package info.myapp.allemailaccess.reminder.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import info.myapp.allemailaccess.calendar.data.db.EventDAO
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.reminder.data.local.dao.ReminderDao
import info.myapp.allemailaccess.reminder.data.local.model.EmailReminderImpl

/**
 * Room will not open an existing database at another version unless a migration or fallback is set
 * when the database is built.
 */
@Database(
    entities = [EmailReminderImpl::class, CalendarEvents::class],
    version = 2,
    exportSchema = true
)
abstract class RemindersDatabase: RoomDatabase() {
    abstract fun reminderDao(): ReminderDao
    abstract fun eventsDao(): EventDAO
}
