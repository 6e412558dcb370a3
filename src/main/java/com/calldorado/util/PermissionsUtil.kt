package com.calldorado.util

import android.content.Context
import com.calldorado.Calldorado

/**
 * True only when every value that Calldorado.c returns is true. An empty result also gives true,
 * because all holds on an empty collection.
 */
object PermissionsUtil {
    /** The user accepted every condition of the SDK. */
    @JvmStatic
    fun isCalldoradoAccepted(context: Context) = Calldorado.c(context).values.all { it }
}
