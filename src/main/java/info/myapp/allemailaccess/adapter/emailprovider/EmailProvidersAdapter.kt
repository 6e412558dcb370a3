/*
 * Binds a list that mixes provider rows and ad rows. View type 0 inflates a provider row wired to
 * the click listener, and any other type inflates an ad row. Provider rows bind their item
 * directly. Ad rows bind only after the application supplies its ad manager, which resolves the
 * model for that position.
 */
package info.myapp.allemailaccess.adapter.emailprovider

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.BaseAdAdapter

class EmailProvidersAdapter(
    private val iNoteClickListener: EmailProvidersClickListener,
    lifecycleOwner: LifecycleOwner,
    itemsPerAd: Int
) : BaseAdAdapter(lifecycleOwner, itemsPerAd) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmailProvidersViewHolder -> {
                // The cast throws ClassCastException if the element at this position is not a
                // ListItem.
                holder.onBindView(items[position] as ListItem)
            }

            is AdViewHolder -> {
                val adManager = AllEmailAccessApplication.getInstance()
                adManager?.fetchAdManager { adm ->
                    holder.onBindView(getAdModel(adm, position))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> {
                EmailProvidersViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_email_providers, parent, false),
                    iNoteClickListener
                )
            }

            else -> {
                AdViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_ad_layout, parent, false)
                )
            }
        }
}
