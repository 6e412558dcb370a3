/*
 * List entry shown as the contacts row, holding one string.
 */
package info.myapp.allemailaccess.adapter.emailprovider

data class ContactItem(val data: String) : ListItem
