/*
 * List entry shown as the add-receiver-address row, holding one string.
 */
package info.myapp.allemailaccess.adapter.emailprovider

data class EmailProviderScreen(val data: String) : ListItem
