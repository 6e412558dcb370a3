/*
 * Declares the third-party contract: initialise trackers, start tracking, send stats, and delete
 * user data with either a DeleteDataListener or a boolean lambda.
 */
package info.myapp.allemailaccess.helper

import android.content.Context

interface IThirdParties {
    fun initTrackers(context: Context)
    fun startTracking(context: Context)
    fun sendStats(context: Context)
    fun deleteUserData(context: Context, listener: DeleteDataListener)

    fun deleteUserData(context: Context, listener:(Boolean)->Unit)
}
