/*
 * Builds a Koin module that registers the Room databases and their DAOs as singletons. Each DAO
 * definition resolves its database from the same scope. As a result, the reminder and event DAOs
 * share one RemindersDatabase instance, and the template DAO uses the TemplateDatabase. The
 * reminders database is built with a migration from schema version 1 to 2, which adds the calendar
 * events table.
 */
package info.myapp.allemailaccess.di

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import info.myapp.allemailaccess.calendar.data.db.EventDAO
import info.myapp.allemailaccess.reminder.data.local.RemindersDatabase
import info.myapp.allemailaccess.reminder.data.local.dao.ReminderDao
import info.myapp.allemailaccess.templates.data.TemplateDao
import info.myapp.allemailaccess.templates.data.TemplateDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Upgrades an existing version-1 reminder_db to version 2 by creating calendar_events. The columns
 * must match the schema Room expects for the entity mapped to this table, or Room's validation
 * fails on open.
 */
private val migration = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE `calendar_events` (" +
                    "`event_id` INTEGER NOT NULL, " +
                    "`event_title` TEXT, " +
                    " `event_start_time` INTEGER NOT NULL, " +
                    "`event_duration` INTEGER NOT NULL, " +
                    "`event_date` INTEGER NOT NULL, " +
                    "`event_description` TEXT, " +
                    " `event_type` TEXT, " +
                    "PRIMARY KEY(`event_id`))"
        )
    }
}

private val databaseModule = module {
    defineDatabases(this)
}

fun getModule() = databaseModule

/**
 * Koin creates each single lazily on first request and then reuses that instance.
 */
private fun defineDatabases(module: Module) {
    with(module) {
        single<RemindersDatabase> { createRemindersDatabase(this, it) }
        single<TemplateDatabase> { createTemplateDatabase(this, it) }
        single<ReminderDao> { createReminderDao(this, it) }
        // EventDAO comes from RemindersDatabase, so events are stored in reminder_db.
        single<EventDAO> { createEventDao(this, it) }
        single<TemplateDao> { createTemplateDao(this, it) }
    }
}

fun provideReminderDao(database: RemindersDatabase): ReminderDao {
    return database.reminderDao()
}

fun provideEventDao(database: RemindersDatabase): EventDAO {
    return database.eventsDao()
}

fun provideTemplateDao(database: TemplateDatabase): TemplateDao {
    return database.templateDao()
}
    private fun createRemindersDatabase(scope: Scope, parametersHolder: ParametersHolder): RemindersDatabase {
        return Room.databaseBuilder(
            scope.androidContext(),
            RemindersDatabase::class.java,
            "reminder_db"
        ).addMigrations(migration)
            .build()
    }

    private fun createTemplateDatabase(scope: Scope, parametersHolder: ParametersHolder): TemplateDatabase {
        // Construction is delegated to TemplateDatabase.getDatabase, so its name and migrations
        // are set there.
        return TemplateDatabase.getDatabase(scope.androidContext())
    }

    private fun createReminderDao(scope: Scope, parametersHolder: ParametersHolder): ReminderDao {
        return provideReminderDao(scope.get())
    }
    private fun createEventDao(scope: Scope, parametersHolder: ParametersHolder): EventDAO {
        return provideEventDao(scope.get())
    }

    private fun createTemplateDao(scope: Scope, parametersHolder: ParametersHolder): TemplateDao {
        return provideTemplateDao(scope.get())
    }
