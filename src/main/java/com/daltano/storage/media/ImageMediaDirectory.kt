/*
 * Maps image folder choices to the platform's standard Pictures and DCIM directory names.
 */
package com.daltano.storage.media

import android.os.Environment

enum class ImageMediaDirectory(
    private val directoryName: String
) {
    PICTURES(Environment.DIRECTORY_PICTURES),
    DCIM(Environment.DIRECTORY_DCIM)
}
