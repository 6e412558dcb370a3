/*
 * Provides stand-alone Context extensions for display height, HTML string resources, update
 * detection, network checks and styled Snackbars. They share no state, and each call reads the
 * system services afresh.
 */
package info.myapp.allemailaccess.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.Display
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.core.text.HtmlCompat
import com.google.android.material.snackbar.Snackbar
import info.myapp.allemailaccess.R

/**
 * Measures through a context bound to the default display and not through this context's own
 * configuration. It returns 0 when the default display is unavailable.
 */
fun Context.getDisplayHeight(): Int {
    val displayManager = DisplayManagerCompat.getInstance(this)
    val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
    val displayContext =
        display?.let { this.createDisplayContext(it) } ?: return 0
    return displayContext.resources.displayMetrics.heightPixels
}

/**
 * The legacy mode keeps the older paragraph spacing of fromHtml. The formatted variant below
 * substitutes args into the resource before parsing.
 */
fun Context.getHtmlString(id: Int): CharSequence =
    HtmlCompat.fromHtml(getString(id), HtmlCompat.FROM_HTML_MODE_LEGACY)

fun Context.getFormattedHtmlString(id: Int, vararg args: String): CharSequence =
    HtmlCompat.fromHtml(getString(id, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * On API 30 and later this takes the current window bounds. Older versions fall back to the
 * deprecated display size. The pixel count is returned as a Float.
 */
fun Context.getScreenHeight(): Float {
    val heightPixels: Int
    val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        heightPixels =
            windowManager.currentWindowMetrics.bounds.height()
    } else {
        val point = Point()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getSize(point)
        heightPixels = point.y
    }

    return heightPixels.toFloat()
}

/**
 * Returns true once the package has been updated after install, because the two timestamps then
 * differ. On a fresh install they are equal, giving false. An unknown package name also yields
 * false.
 */
fun Context.isAppUpdated(): Boolean {
    return try {
        if (applicationContext.packageManager.getPackageInfo(
                packageName,
                0
            ).firstInstallTime !=
            applicationContext.packageManager.getPackageInfo(
                packageName,
                0
            ).lastUpdateTime
        ) {
            return true
        }
        false
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        false
    }
}

/**
 * Without an active network or its capabilities this returns false. Otherwise only Wi-Fi, cellular
 * or Ethernet transports count as connected. It checks transport type only, not whether the
 * internet is actually reachable.
 */
fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetwork ?: return false
    val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
    return when {
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        else -> false
    }
}

/**
 * Builds the Snackbar with app colours but does not show it, so the caller must call show().
 */
fun Context.createSnackbar(parentView: View,message: String):Snackbar{
    val snackbar = Snackbar.make(parentView,message,Snackbar.LENGTH_LONG)
    snackbar.setActionTextColor(ContextCompat.getColor(this,R.color.snackbar_first_color))
    snackbar.setTextColor(ContextCompat.getColor(this,R.color.snackbar_second_color))
    snackbar.setBackgroundTint(ContextCompat.getColor(this,R.color.snackbar_third_color))
    return snackbar
}

fun Context.createSnackbarWithAction(parentView: View,message: String,textAction: String,action:()->Unit):Snackbar{
    // Uses a custom duration of 6000 milliseconds instead of a LENGTH constant, leaving more time
    // to tap the action.
    val s = Snackbar.make(parentView,message,6000)
    s.setAction(textAction){
        action.invoke()
    }
    s.setActionTextColor(ContextCompat.getColor(this,R.color.snackbar_first_color))
    s.setTextColor(ContextCompat.getColor(this,R.color.snackbar_second_color))
    s.setBackgroundTint(ContextCompat.getColor(this,R.color.snackbar_third_color))
    return s
}
