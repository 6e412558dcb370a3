/*
 * Sets up billing statistics at most once per process. It rejects a null context and returns early
 * outside the main process. It then starts the stats library, creates billing preferences if none
 * exist, attaches a lifecycle observer to the whole process and runs a billing sync.
 */
package com.pelririx.android.billing

import core.BillingStateHolder
import core.BillingLifecycleObserver
import sync.BillingSync
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import billing3.BillingPrefs
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.logging.logd

object PelririxBillingStats {

    const val TAG = "Billing"

    @Volatile
    var isInitialized: Boolean = false

    @Synchronized
    fun initialise(context: Context?) {

        context ?: throw IllegalArgumentException("Context is null")

        // Only initialise in the app's main process
        if (BillingStateHolder.mainPID != context.applicationContext.packageName) {
            logd { "Not main process, returning" }
            return
        }

        // The method is synchronized and the flag is set only after every step completes, so if a
        // step throws, a later call retries the full setup.
        if (isInitialized) {
            return
        }

        PelririxStats.initialise(context)

        // Reuses existing preferences instead of replacing them.
        if (BillingStateHolder.prefs == null) {
            BillingStateHolder.prefs = BillingPrefs(context)
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(BillingLifecycleObserver(context))
        BillingSync.sync(context)
        isInitialized = true
    }
}
