/*
 * Wraps a media file as a list entry with its id, names, size and formatted date.
 */
package info.myapp.allemailaccess.adapter.emailprovider

import android.os.Build

import com.daltano.storage.media.MediaFile

import info.myapp.allemailaccess.calendar.getFormattedDate

data class Attachment(
    val id: String,
    val file: MediaFile,
    val fullName: String,
    val baseName: String,
    val size: String,
    val date: String,
) : ListItem {
    constructor(file: MediaFile) : this(
        file.m().path ?: "", file, file.h(), file.b(), file.g(),
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the value is scaled by 1000 before formatting, e.g. 5 becomes 5000.
            getFormattedDate(file.i() * 1000)
        } else getFormattedDate(file.i())
    )
}
