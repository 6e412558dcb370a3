/*
 * Gives process-wide access to the billing prefs, the context those prefs hold, and this process's
 * name, all through a single instance.
 */
package core

import android.content.Context
import billing3.BillingPrefs
import com.pelririx.android.stats.StatsUtils
import java.lang.ref.WeakReference

/** Process-wide billing state: this process's name and the billing prefs once created. */
class BillingStateHolder private constructor() {
    /**
     * Before prefs is set, this returns a fresh empty reference whose get() is null. Callers must
     * handle that null.
     */
    val context: WeakReference<Context>
        get() = prefs?.contextRef ?: WeakReference<Context>(null)

    companion object {
        val instance = BillingStateHolder()

        val mainPID: String?
            get() = StatsUtils.getProcessName()

        // The field is Volatile so that a value set on one thread is seen by readers on other
        // threads.
        @Volatile
        var prefs: BillingPrefs? = null
    }
}
