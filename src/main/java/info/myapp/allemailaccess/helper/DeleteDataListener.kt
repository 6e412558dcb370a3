/*
 * Declares a callback that reports whether a user-data deletion succeeded.
 */
package info.myapp.allemailaccess.helper

interface DeleteDataListener {
    fun deleteSuccessful(success: Boolean)
}
