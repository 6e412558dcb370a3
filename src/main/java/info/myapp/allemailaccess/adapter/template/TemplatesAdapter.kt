/*
 * Fills a list that mixes template rows with ad slots, on top of a base adapter that is given how
 * many items come per ad and a lifecycle owner. onCreateViewHolder picks a layout by view type.
 * onBindViewHolder then binds by the holder's class: template holders get the item at the same
 * position, and ad holders get an ad model built from the application's ad manager. Taps on
 * template rows go straight to the listener passed in here.
 */
package info.myapp.allemailaccess.adapter.template

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailprovider.AdViewHolder

class TemplatesAdapter(
    itemsPerAd: Int, lifecycleOwner: LifecycleOwner,
    private val listener: TemplateClickListener
) :
    BaseAdAdapter(lifecycleOwner, itemsPerAd) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Only view type 1 makes an ad slot; 0 and any other value fall back to a template
            // row, so an unexpected type still gets a usable holder.
            0 -> TemplatesViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_template, parent, false
                ), listener
            )
            1 -> AdViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ad_item_list_container_small, parent, false
                ) as ConstraintLayout
            )
            else -> TemplatesViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_template,
                    parent, false
                ), listener
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is TemplatesViewHolder)
            holder.onBindView(items[position])
        else if (holder is AdViewHolder) {
            // If the application instance is null, the ad row stays unbound. Otherwise binding
            // happens inside the ad manager callback, with the position taken at the time of this
            // call.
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
