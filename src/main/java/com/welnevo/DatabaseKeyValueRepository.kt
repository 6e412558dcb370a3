/*
 * Key-value store backed by a SqlDatabase table, where each entry is a KeyValueEntry row looked up
 * by its id column. Longs and booleans are stored as their toString text and parsed back on read.
 * Every operation locks on the database instance, so all users of that instance are serialized.
 */
package com.welnevo

internal class DatabaseKeyValueRepository(
    private val database: SqlDatabase,
    private val mapper: EntityMapper
) : KeyValueStore {
    override fun putString(key: String, value: String) {
        synchronized(database) {
            database.insert(mapper = mapper, values = mapper.toContentValues(KeyValueEntry(key, value)))
        }
    }

    override fun getString(key: String, defaultValue: String): String {
        return synchronized(database) {
            val result = key.findEntry()
            if (result == null) {
                defaultValue
            } else {
                Logger.debug("DatabaseKeyValueRepository", "getString result: $result")
                result.value
            }
        }
    }

    override fun getLong(key: String, defaultValue: Long?): Long? {
        return synchronized(database) {
            val result = key.findEntry()
            if (result == null) {
                defaultValue
            } else {
                Logger.debug("DatabaseKeyValueRepository", "getLong result: $result")
                // A stored value that is not a decimal long, such as "12a", throws
                // NumberFormatException rather than returning defaultValue.
                result.value.toLong()
            }
        }
    }

    override fun getBoolean(key: String): Boolean {
        return synchronized(database) {
            val result = key.findEntry()
            return if (result == null) {
                false
            } else {
                Logger.debug("DatabaseKeyValueRepository", "getBoolean result: $result")
                // toBoolean gives true only for "true" in any letter case, and false for any other
                // text.
                return result.value.toBoolean()
            }
        }
    }

    /**
     * Queries the id column with the receiver string as the selection argument and returns the
     * first row, or null when no row matches.
     */
    fun String.findEntry(): KeyValueEntry? {
        return synchronized(database) {
            val result = database.query(mapper, columns = arrayListOf("id"), selectionArgs = arrayListOf(this))
            result.firstOrNull() as KeyValueEntry?
        }
    }

    override fun remove(key: String) {
        synchronized(database) {
            synchronized(database) {
                database.delete(
                    mapper = mapper,
                    selection = "id",
                    selectionArgs = listOf(key)
                )
            }
        }
    }

    /**
     * putString locks the same monitor again, which does not block because JVM monitors are
     * reentrant.
     */
    override fun putLong(key: String, value: Long) {
        synchronized(database) {
            putString(key, value.toString())
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        synchronized(database) {
            putString(key, value.toString())
        }
    }
}
