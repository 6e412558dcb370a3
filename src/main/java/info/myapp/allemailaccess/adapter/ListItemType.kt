/*
 * Integer constants for two row kinds: a normal row and a native ad.
 */
package info.myapp.allemailaccess.adapter

object ListItemType {
    const val NORMAL = 0
    const val NATIVE_AD = 1
}
