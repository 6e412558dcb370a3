/*
 * Provider entry with selection, visibility and recommendation flags, defaulting to unselected,
 * visible and unrecommended.
 */
package info.myapp.allemailaccess.adapter.emailprovider

data class EditEmailProviderItem(
    val id: Int,
    val title: String,
    val url: String,
    val icon: Int,
    val isSelected: Boolean = false,
    val isVisible: Boolean = true,
    val isRecommended: Boolean = false,
) : ListItem
