package info.myapp.allemailaccess.presentation.editproviders.ui

/**
 * A provider row while the edit screen's list is being built, before it becomes an
 * EditEmailProviderItem.
 */
data class EditEmailProviderItemTemp(
    val id: Int,
    val title: String,
    val url: String,
    val icon: Int,
    val isSelected: Boolean = false,
    val isRecommended: Boolean = false,
)
