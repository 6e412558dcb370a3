/*
 * List entry for the call-log row, carrying one string.
 */
package info.myapp.allemailaccess.adapter.emailprovider

data class CallLogItem(val data: String) : ListItem
