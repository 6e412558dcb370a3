/*
 * Serves the Downloads collection to content-resolver calls in Robolectric tests, backed by an
 * in-memory SQLite table named files. Tests call install() before using it. Insert returns the
 * caller's URI with the new row id appended. Update and delete then act only on the id at the end
 * of the URI and ignore any selection. A rename through update first resolves name clashes within
 * the row's own relative_path.
 */
package info.myapp.allemailaccess.attachments

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore.MediaColumns
import org.robolectric.Robolectric

/**
 * The device's MediaStore Downloads collection, which Robolectric lacks: rows in SQLite, display
 * names kept unique per folder as MediaStore keeps them ("a.txt" taken -> "a (1).txt").
 */
class TestMediaProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // Passing null to SQLiteDatabase.create opens an in-memory database, so every installed
        // provider starts empty and keeps nothing afterwards.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, _size INTEGER, date_modified INTEGER, relative_path TEXT)")
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        db.query("files", projection, selection, args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert("files", null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // Only the id from the URI picks the row; the selection and args parameters are never
        // read.
        val id = ContentUris.parseId(uri).toString()
        values?.getAsString(MediaColumns.DISPLAY_NAME)?.let { name ->
            val folder = db.rawQuery("SELECT relative_path FROM files WHERE _id = ?", arrayOf(id)).use { it.moveToFirst(); it.getString(0) }
            var unique = name
            var n = 0
            // The query counts other rows in the same folder with the candidate name and excludes
            // this row, so renaming a file to its current name keeps that name.
            while (db.rawQuery("SELECT 1 FROM files WHERE relative_path = ? AND _display_name = ? AND _id != ?", arrayOf(folder, unique, id)).use { it.count } > 0) {
                // The counter goes before the last dot and each try rebuilds from the original
                // name, so suffixes never stack: with "a.txt" and "a (1).txt" taken the result is
                // "a (2).txt", and "notes" with no dot becomes "notes (1)".
                unique = "${name.substringBeforeLast('.')} (${++n})" + (if ('.' in name) "." + name.substringAfterLast('.') else "")
            }
            // The resolved name overwrites the requested one in values before the row is updated.
            values.put(MediaColumns.DISPLAY_NAME, unique)
        }
        return db.update("files", values, "_id = ?", arrayOf(id))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) =
        db.delete("files", "_id = ?", arrayOf(ContentUris.parseId(uri).toString()))

    override fun getType(uri: Uri): String? = null

    companion object {
        /**
         * Registers an instance under the "media" authority, so content URIs with that authority
         * reach this provider.
         */
        fun install(): TestMediaProvider = Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
    }
}
