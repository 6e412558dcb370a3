package info.myapp.allemailaccess.reminder.domain.repository

import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import kotlinx.coroutines.flow.Flow

/**
 * Reminder storage; getAllReminders emits the full list again whenever it changes.
 */
interface RemindersRepository {
    
    fun getAllReminders(): Flow<List<EmailReminder>>
    
    suspend fun addReminder(reminder: EmailReminder): Long
    
    suspend fun deleteReminder(reminder: EmailReminder)
    
    /**
     * Not suspending, so the caller decides which thread it runs on. Null when the reminder is gone.
     */
    fun getReminder(id: Int): EmailReminder?
}
