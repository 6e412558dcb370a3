/*
 * Lists, deletes and renames downloaded attachments, choosing the approach by Android version.
 * From Android 10 (Q) on, it works with the plain Downloads directory through the storage
 * library's MediaFile calls. Below Q, listing uses an AllEmailAccess subfolder of Downloads, and
 * renaming builds java.io.File paths inside that subfolder.
 */
package info.myapp.allemailaccess.attachments

import android.content.Context
import android.os.Build
import android.os.Environment

import com.daltano.storage.media.MediaFile
import com.daltano.storage.media.MediaStoreCompat

import java.io.File

class AttachmentManager(private val context: Context) : IAttachmentManager {
    override fun getAttachments(): List<MediaFile> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStoreCompat.c(context, Environment.DIRECTORY_DOWNLOADS)
        } else {
            MediaStoreCompat.c(
                context,
                "${Environment.DIRECTORY_DOWNLOADS}/AllEmailAccess/"
            )
        }
    }

    override fun deleteAttachment(file: MediaFile) {
        file.a()
    }

    override fun renameAttachment(file: MediaFile, name: String) {
        // A blank new name, for example "  ", is ignored and nothing is renamed.
        if (name.isNotBlank()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file.q(name)
            } else {
                val path =
                    "${Environment.getExternalStorageDirectory().absolutePath}/" +
                            "${Environment.DIRECTORY_DOWNLOADS}/AllEmailAccess/"
                val old = File(path + file.h())
                val new = File(path + name)
                // The rename runs only when both the old file and its folder exist. The Boolean
                // from renameTo is discarded, so a failed rename goes unreported.
                if (old.parentFile?.exists() == true && old.exists()) {
                    old.renameTo(new)
                }
            }
        }
    }

    companion object

}
