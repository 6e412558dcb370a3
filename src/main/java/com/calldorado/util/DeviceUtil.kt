/*
 * Returns the app's label as the package manager loads it from the application info.
 */
package com.calldorado.util

import android.content.Context

object DeviceUtil {
    /** The header of the SDK's screens: the app's name. */
    @JvmStatic
    fun getHeaderText(context: Context): CharSequence = context.applicationInfo.loadLabel(context.packageManager)
}
