/*
 * Builds the Room database for the template table and keeps one instance in the companion.
 * getDatabase returns that instance on later calls.
 */
package info.myapp.allemailaccess.templates.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [Template::class],
    version = 3,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class TemplateDatabase : RoomDatabase() {

    abstract fun templateDao(): TemplateDao

    companion object {

        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var INSTANCE: TemplateDatabase? = null

        fun getDatabase(context: Context): TemplateDatabase =
            INSTANCE
                ?: synchronized(this) {
                    // Building from the application context avoids holding an Activity. With
                    // version 3 and no migrations, a version change drops and recreates the
                    // tables, losing stored templates.
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        TemplateDatabase::class.java,
                        "template_database"
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                    INSTANCE = instance
                    instance
                }

    }

}
