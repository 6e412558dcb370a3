/*
 * Backs a list view of place-suggestion strings. loadData swaps in a new list and refreshes the
 * view. getView reuses rows through a ViewHolder kept in each row's tag. A tap on a row reports
 * its text to the listener set with onClickItemListener.
 */
package info.myapp.allemailaccess.reminder.screens.add_reminder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import info.myapp.allemailaccess.R

class SuggestionListAdapter(
    context: Context?
): BaseAdapter() {

    /**
     * loadData assigns the caller's list here without copying it.
     */
    private var list: List<String> = mutableListOf()
    private val layoutInflater = LayoutInflater.from(context)
    private var onClickSuggestion: IOnClickSuggestion? = null

    fun loadData(list: List<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun onClickItemListener(onClickListener: IOnClickSuggestion?) {
        this.onClickSuggestion = onClickListener
    }

    override fun getCount(): Int {
        return this.list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View;
        val holder: ViewHolder

        // A row is inflated only when none can be reused. Its holder is stored in the tag so that
        // reused rows skip findViewById.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_suggestion_list_layout, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.title.text = list[position];

        return view;
    }

    private inner class ViewHolder(view: View) {
        var title: TextView

        init {
            title = view.findViewById(R.id.suggestion_title_textview)

            // Bound once per inflated row and reads the text shown at tap time, so a reused row
            // reports its current suggestion. Nothing happens while no listener is set.
            view.setOnClickListener {
                onClickSuggestion?.clicked(title.text.toString())
            }
        }
    }

    interface IOnClickSuggestion {
        fun clicked(title: String)
    }
}
