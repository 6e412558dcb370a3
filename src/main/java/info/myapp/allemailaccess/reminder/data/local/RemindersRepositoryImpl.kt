/*
 * Implements RemindersRepository on top of ReminderDao. Before each write it converts a domain
 * EmailReminder to the EmailReminderImpl entity with EmailReminderImpl.from. On reads it converts
 * back with toEmailReminder.
 */
package info.myapp.allemailaccess.reminder.data.local

import info.myapp.allemailaccess.reminder.data.local.dao.ReminderDao
import info.myapp.allemailaccess.reminder.data.local.model.EmailReminderImpl
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RemindersRepositoryImpl(
    private val reminderDao: ReminderDao
): RemindersRepository {
    /**
     * The DAO inserts with REPLACE, so a reminder whose id already exists overwrites that row; the
     * returned Long is the row id.
     */
    override suspend fun addReminder(reminder: EmailReminder): Long {
        return reminderDao.insert(EmailReminderImpl.from(reminder))
    }

    override suspend fun deleteReminder(reminder: EmailReminder) {
        reminderDao.delete(EmailReminderImpl.from(reminder))
    }

    override fun getAllReminders(): Flow<List<EmailReminder>> {
        // Converts each list Room emits, so the flow sends converted reminders again whenever the
        // reminder table changes.
        return reminderDao.getAll().map { list ->
            list.map { it.toEmailReminder() }
        }
    }

    override fun getReminder(id: Int): EmailReminder? {
        return reminderDao.getReminder(id)?.toEmailReminder()
    }
}
