/*
 * Records daily-active-use stats each time the app's lifecycle owner starts.
 */
package dau

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pelririx.android.stats.StatsUtils

/** Each time the app comes to the foreground, records today's DAU and any missed days. */
class DauObserver(private val context: Context) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        // This runs on every foreground start, and the helper's name says it only adds days that
        // are missing.
        StatsUtils.addDausIfMissing(context)
    }
}
