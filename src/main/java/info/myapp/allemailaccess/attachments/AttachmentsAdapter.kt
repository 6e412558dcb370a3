/*
 * Fills the attachments list, which mixes attachment rows with ad slots, on top of a base adapter
 * that is given how many items come per ad and a lifecycle owner. The view type picks the layout.
 * Binding then goes by holder class: attachment holders get the item at that position, and ad
 * holders get an ad model once the application's ad manager is delivered. All row actions go to
 * the listener passed in.
 */
package info.myapp.allemailaccess.attachments

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailprovider.AdViewHolder

class AttachmentsAdapter(
    itemsPerAd: Int,
    lifecycleOwner: LifecycleOwner,
    private val listener: AttachmentClickListener
) :
    BaseAdAdapter(lifecycleOwner, itemsPerAd) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 makes an ad slot; 0 and any other value give an attachment row.
        return when (viewType) {
            0 -> AttachmentsViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_attachment, parent, false
                ), listener
            )
            1 -> AdViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ad_item_list_container_small, parent, false
                )
            )
            else -> AttachmentsViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_attachment, parent, false
                ), listener
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the adapter position directly as the index into items.
        if (holder is AttachmentsViewHolder) holder.onBindView(items[position])
        else if (holder is AdViewHolder) {
            // If there is no application instance, the ad holder is left unbound.
            AllEmailAccessApplication.getInstance()?.let {
                it.fetchAdManager { adManagerWrapper ->
                    holder.onBindView(
                        getAdModel(
                            adManagerWrapper,
                            position
                        )
                    )
                }
            }
        }
    }
}
