/*
 * Turns the cache's nullable list into the non-null element list that onResults takes; a null list
 * stays null.
 */
package com.calldorado.lookup.util

import com.calldorado.lookup.model.LookupResult

object ListUtils {
    /** Drops the null entries; a null list gives null. */
    fun sanitize(list: List<LookupResult?>?): List<LookupResult>? = list?.filterNotNull()
}
