package com.daltano.storage.media

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.text.format.Formatter
import java.io.File

/**
 * One shared file: a MediaStore entry, or a plain file before Android 10. [date] is as its source
 * gives it: seconds for MediaStore, milliseconds for a file.
 */
class MediaFile internal constructor(
    private val context: Context,
    private val uri: Uri,
    private val name: String,
    private val size: Long,
    private val date: Long,
    private val file: File?,
) {
    /** Uri. */
    fun m(): Uri = uri

    /** Full name, with extension. */
    fun h(): String = name

    /** Name without extension. */
    fun b(): String = name.substringBeforeLast('.')

    /** Size for display. */
    fun g(): String = Formatter.formatShortFileSize(context, size)

    /** Last modified. */
    fun i(): Long = date

    /** Deletes the file; true when it is gone. */
    fun a(): Boolean = file?.delete() ?: (context.contentResolver.delete(uri, null, null) > 0)

    /** Renames the file in its folder; true when renamed. */
    fun q(newName: String): Boolean {
        // For a plain file, the new name stays in the same parent folder. renameTo returns false
        // rather than throwing when it cannot rename.
        if (file != null) return file.renameTo(File(file.parentFile, newName))
        // For a MediaStore entry only DISPLAY_NAME changes, so the entry keeps its uri and folder.
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, newName) }
        // Success means the resolver reported at least one row updated; zero rows, as for an entry
        // that no longer exists, gives false.
        return context.contentResolver.update(uri, values, null, null) > 0
    }
}
