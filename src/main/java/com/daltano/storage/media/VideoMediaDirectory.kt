/*
 * Maps video folder choices to the platform's standard Movies and DCIM directory names.
 */
package com.daltano.storage.media

import android.os.Environment

enum class VideoMediaDirectory(
    private val directoryName: String
) {
    MOVIES(Environment.DIRECTORY_MOVIES),
    DCIM(Environment.DIRECTORY_DCIM)
}
