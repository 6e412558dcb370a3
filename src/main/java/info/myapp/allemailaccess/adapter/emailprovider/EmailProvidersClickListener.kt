/*
 * Callback that receives the list entry of whichever provider row was tapped.
 */
package info.myapp.allemailaccess.adapter.emailprovider

interface EmailProvidersClickListener {
    fun onItemClicked(emailProviderItem: ListItem)
}
