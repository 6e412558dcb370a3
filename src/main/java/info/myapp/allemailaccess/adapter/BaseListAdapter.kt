/*
 * Generic ListAdapter base that binds each row by passing its position and the matching
 * currentList element to the holder's onBindView.
 */
package info.myapp.allemailaccess.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import info.myapp.allemailaccess.adapter.viewHolder.BaseAdapterViewHolder

abstract class BaseListAdapter<T>(diffCallback: DiffUtil.ItemCallback<T>) :
    ListAdapter<T, BaseAdapterViewHolder>(diffCallback) {

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun onBindViewHolder(holder: BaseAdapterViewHolder, position: Int) {
        holder.onBindView(position, currentList[position])
    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole row.
     */
    override fun onBindViewHolder(
        holder: BaseAdapterViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder.onBindView(position, currentList[position])
    }
}
