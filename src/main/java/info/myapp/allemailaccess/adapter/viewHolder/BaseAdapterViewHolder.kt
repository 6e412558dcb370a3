/*
 * Base for row holders that bind from a position and untyped data. The payload overload does
 * nothing unless a subclass overrides it.
 */
package info.myapp.allemailaccess.adapter.viewHolder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapterViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    abstract fun onBindView(position: Int, itemData: Any?)
    open fun onBindView(position: Int, itemData: Any?, payload: Any) {}
}
