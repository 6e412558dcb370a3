/*
 * An uncaught-exception handler that checks the exception's type and stack frames. Matching faults
 * are logged and dropped, and all others go to whichever handler was the default when this object
 * was built.
 */
package info.myapp.allemailaccess.utilities

import android.app.Application
import android.util.Log

/**
 * Android 10's TelephonyManager can throw from its own listener threads (a SecurityException or
 * NullPointerException raised inside android.telephony) and take the whole process down. Those
 * are logged and swallowed; every other crash goes on to the handler that was installed before.
 */
class TelephoneManagerExceptionHandler(private val application: Application) : Thread.UncaughtExceptionHandler {
    /**
     * This is read at construction, so the object must be built before it is set as the default
     * handler; if built afterwards, it would capture itself and call itself in a loop.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (isTelephonyFault(throwable)) {
            Log.e("TelephonyHandler", "Ignored a telephony fault in ${application.packageName}", throwable)
            return
        }
        previous?.uncaughtException(thread, throwable)
    }

    /**
     * Example: a NullPointerException with a frame in android.telephony.TelephonyManager matches.
     * The same exception thrown only in app code does not match, and neither does an
     * IllegalStateException from telephony. Causes are not inspected.
     */
    private fun isTelephonyFault(throwable: Throwable): Boolean =
        (throwable is SecurityException || throwable is NullPointerException) &&
                throwable.stackTrace.any { it.className.startsWith("android.telephony.") }
}
