/*
 * Builds MediaFile objects from one of two sources chosen by Android version, newest first in both
 * cases. From Android 10 on it queries the Downloads collection for rows whose RELATIVE_PATH
 * begins with the folder. Before that it lists the folder's files directly, so dates are in
 * milliseconds instead of seconds.
 */
package com.daltano.storage.media

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Lists the files of a shared storage folder: through MediaStore's Downloads collection from
 * Android 10 on, from the file system before.
 */
object MediaStoreCompat {

    /** The files under [path] (a folder relative to the shared storage root, e.g. "Download"). */
    @JvmStatic
    fun c(context: Context, path: String): List<MediaFile> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) queryDownloads(context, path.trimEnd('/'))
        else listFolder(context, File(Environment.getExternalStorageDirectory(), path))

    /**
     * folder arrives without a trailing slash, so "Download/" and "Download" both give the pattern
     * "Download/%". That pattern also matches files in subfolders.
     */
    private fun queryDownloads(context: Context, folder: String): List<MediaFile> {
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED
        )
        val files = ArrayList<MediaFile>()
        // A null cursor leaves the list empty, and use closes the cursor even if reading throws.
        context.contentResolver.query(
            collection, projection, "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ?",
            arrayOf("$folder/%"), "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the id, 1 the name, 2 the size
                // and 3 the date. A null name is stored as an empty name.
                files.add(
                    MediaFile(
                        context, ContentUris.withAppendedId(collection, cursor.getLong(0)),
                        cursor.getString(1) ?: "", cursor.getLong(2), cursor.getLong(3), null
                    )
                )
            }
        }
        return files
    }

    /**
     * listFiles returns null for a missing or unreadable folder, which gives an empty list.
     * Subfolders are skipped, not searched.
     */
    private fun listFolder(context: Context, folder: File): List<MediaFile> =
        folder.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() }?.map {
            MediaFile(context, Uri.fromFile(it), it.name, it.length(), it.lastModified(), it)
        } ?: emptyList()
}
