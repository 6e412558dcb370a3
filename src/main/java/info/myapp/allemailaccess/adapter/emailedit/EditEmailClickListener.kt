/*
 * Callback through which a provider row reports its newly toggled checked state.
 */
package info.myapp.allemailaccess.adapter.emailedit

import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem

interface EditEmailClickListener {
    fun onEmailProviderChecked(emailProvider: EditEmailProviderItem, selected: Boolean)
}
