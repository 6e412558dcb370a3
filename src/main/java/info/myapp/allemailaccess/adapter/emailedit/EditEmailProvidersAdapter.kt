/*
 * Shows email providers as checkable rows mixed with ad rows, and tracks the checked providers in
 * selectedItems. Each row holder gets the shared listener, which adds or removes a provider as its
 * checkbox toggles, and binding reads membership back from that list. setEmailProviderList seeds
 * the selection from each provider's isSelected flag and stores the data. searchProvider and
 * selectAll rebuild the shown rows through setTempData, which reinserts ad placeholders. Ad rows
 * are bound once the ad manager is available, via getAdModel.
 */
package info.myapp.allemailaccess.adapter.emailedit

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailprovider.AdViewHolder
import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

class EditEmailProvidersAdapter(itemsPerAd: Int, lifecycleOwner: LifecycleOwner) : BaseAdAdapter(lifecycleOwner, itemsPerAd) {

    val selectedItems: MutableList<EditEmailProviderItem> = mutableListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EditEmailProvidersViewHolder) {
            val item = items[position]
            // Checked state comes from membership in selectedItems, compared by equality, not from
            // the item's own flag.
            holder.onBindView(items[position], selectedItems.contains(item))
        }else if (holder is AdViewHolder) {
            // If no application instance is returned, the ad row is left unbound.
            AllEmailAccessApplication.getInstance()?.fetchAdManager { adManager ->
                holder.onBindView(getAdModel(adManager, position))
            }
        }
    }

    private val listener = object :
        EditEmailClickListener {
        override fun onEmailProviderChecked(emailProvider: EditEmailProviderItem, selected: Boolean) {
            if (selected) {
                selectedItems.add(emailProvider)
            } else {
                selectedItems.remove(emailProvider)
            }
        }
    }

    val allSelected: Boolean
        get() {
            // Reads selectedItems, not each item's isSelected flag, and is true for an empty list.
            return items.filterIsInstance<EditEmailProviderItem>().all { selectedItems.contains(it) }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == AD_VIEW_TYPE){
            AdViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_item_composition, parent, false)
            )
        }else{
            EditEmailProvidersViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_edit_email_accounts, parent, false) as LinearLayout,
                listener
            )
        }

    }

    fun searchProvider(title: String) {
        // Filters from originalItems, not the shown rows, so successive searches don't narrow each
        // other; matching ignores case, and an empty title matches every provider.
        val filteredItems = originalItems
            .filterIsInstance<EditEmailProviderItem>()
            .filter { it.title.contains(title, true) }

        setTempData(filteredItems.toMutableList())
    }

    fun selectAll(show: Boolean) {
        // Acts only on providers currently shown, so after a search only the matching ones change
        // selection.
        val filteredItems = items
            .filterIsInstance<EditEmailProviderItem>()

        filteredItems.forEach {
            if (show) {
                if (!selectedItems.contains(it)) {
                    selectedItems.add(it)
                }
            } else {
                selectedItems.remove(it)
            }
            setTempData(filteredItems.toMutableList())
        }
    }

    fun setEmailProviderList(data: List<ListItem>) {
        val filteredItems = data
            .filterIsInstance<EditEmailProviderItem>()

        filteredItems.forEach {
            // Seeds selectedItems from the incoming isSelected flags before storing the data.
            if (it.isSelected) {
                selectedItems.add(it)
            }
        }
        super.setData(data)
    }
}
