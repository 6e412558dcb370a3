/*
 * Stores entities in SQLite through mappers: each EntityMapper names a table, writes its CREATE
 * statement and converts rows both ways. SdkDatabaseHelper creates every mapper's table when the
 * database file is first made. SqlDatabase then inserts, queries and deletes using the mapper's
 * table name, and CachedDataSource groups a database with its tables.
 */
package com.welnevo

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Maps one table's rows to entities; the first column is the primary key. */
abstract class EntityMapper(val tableName: String, private val columns: List<String>) {
    abstract fun toContentValues(entity: Any): ContentValues
    abstract fun fromCursor(cursor: Cursor): Any

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing from the
     * cursor.
     */
    fun readLong(column: String, cursor: Cursor): Long = cursor.getLong(cursor.getColumnIndexOrThrow(column))

    fun readString(column: String, cursor: Cursor): String = cursor.getString(cursor.getColumnIndexOrThrow(column))

    /**
     * For KeyValueEntityMapper this gives "CREATE TABLE IF NOT EXISTS key_value (id TEXT PRIMARY
     * KEY, value TEXT)". Every column is TEXT, and an empty column list throws from first().
     */
    fun createSql() = "CREATE TABLE IF NOT EXISTS $tableName (${columns.first()} TEXT PRIMARY KEY, " +
        columns.drop(1).joinToString { "$it TEXT" } + ")"
}

data class KeyValueEntry(val key: String, val value: String)

object KeyValueEntityMapper : EntityMapper("key_value", listOf("id", "value")) {
    override fun toContentValues(entity: Any) = ContentValues().apply {
        // The cast throws ClassCastException for anything other than a KeyValueEntry, and it
        // smart-casts entity for the lines below.
        entity as KeyValueEntry
        put("id", entity.key)
        put("value", entity.value)
    }

    /**
     * These column names must match the ones given to the constructor.
     */
    override fun fromCursor(cursor: Cursor) = KeyValueEntry(readString("id", cursor), readString("value", cursor))
}

interface KeyValueStore {
    fun putString(key: String, value: String)
    fun getString(key: String, defaultValue: String): String
    fun getLong(key: String, defaultValue: Long?): Long?
    fun getBoolean(key: String): Boolean
    fun remove(key: String)
    fun putLong(key: String, value: Long)
    fun putBoolean(key: String, value: Boolean)
}

/** The SDK's SQLite database: one table a mapper. */
class SdkDatabaseHelper(context: Context, private val tables: List<EntityMapper>) :
    SQLiteOpenHelper(context, "welnevo-sdk.db", null, 1) {
    /**
     * Runs only when the database file is first created, so a table added to the list later is not
     * created on existing installs.
     */
    override fun onCreate(db: SQLiteDatabase) = tables.forEach { db.execSQL(it.createSql()) }

    /**
     * The version stays 1, so no upgrade step runs.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}

/** Row access by equality on the named columns; rows with the same key are replaced. */
class SqlDatabase(private val helper: SQLiteOpenHelper) {
    fun insert(mapper: EntityMapper, values: ContentValues): Long =
        helper.writableDatabase.insertWithOnConflict(mapper.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)

    /**
     * Each column becomes "name = ?" and the parts are joined by AND; for example, ["id"] with
     * ["k"] selects rows whose id is "k". Columns and selectionArgs must line up one to one. A
     * null projection returns all columns, and the cursor is closed once every row is mapped.
     */
    fun query(mapper: EntityMapper, columns: List<String>, selectionArgs: List<String>): List<Any> =
        helper.readableDatabase.query(
            mapper.tableName, null, columns.joinToString(" AND ") { "$it = ?" }, selectionArgs.toTypedArray(),
            null, null, null
        ).use { cursor -> buildList { while (cursor.moveToNext()) add(mapper.fromCursor(cursor)) } }

    /**
     * selection is a single column name, matched for equality with the first argument; the result
     * is the number of deleted rows.
     */
    fun delete(mapper: EntityMapper, selection: String, selectionArgs: List<String>): Int =
        helper.writableDatabase.delete(mapper.tableName, "$selection = ?", selectionArgs.toTypedArray())
}

class DataSourceFactory(private val helper: SQLiteOpenHelper) {
    fun createDataSource() = SqlDatabase(helper)
}

class DataSourceOptions

/** The tables of one database, read through [database]. */
class CachedDataSource(val database: SqlDatabase, val tables: List<EntityMapper>, val options: DataSourceOptions)
