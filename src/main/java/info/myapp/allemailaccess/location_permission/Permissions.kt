/*
 * Report whether a permission is granted, with one check for an Activity and one for any Context;
 * only PERMISSION_GRANTED yields true.
 */
package info.myapp.allemailaccess.location_permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

fun Activity.hasActivityPermission(permission: String): Boolean {
    return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
}

fun Context.hasContextPermission(permission: String): Boolean {
    return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
}
