/*
 * Provider entry whose title and icon resource fill its row.
 */
package info.myapp.allemailaccess.adapter.emailprovider

data class EmailItem(
    val id: Int,
    val title: String,
    val url: String,
    val icon: Int
) : ListItem
