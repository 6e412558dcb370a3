/*
 * Lists the given states as radio-button rows and tracks one selected position. A row click checks
 * its own button and passes bindingAdapterPosition to selectItem. selectItem stores the position,
 * rebinds the previously selected row so it shows unchecked, and forwards the state to
 * onItemSelected. onBindViewHolder sets each row's checked look from selectedPosition alone.
 */
package com.calldorado.ui.settings.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calldorado.android.R
import com.calldorado.ui.views.radiobutton.RadioButtonMaterial
import com.calldorado.util.LegislationUtil.UsaStates

class StateListAdapter(
    private val states: List<UsaStates>,
    private val onItemSelected: (UsaStates) -> Unit
) : RecyclerView.Adapter<StateListAdapter.StateViewHolder>() {

    /**
     * NO_POSITION until the first click, so no row starts checked.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    private fun selectItem(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        // Only the old row is rebound, because the clicked row already checked itself in its
        // listener. Selecting row 2 and then row 5 rebinds row 2, which then unchecks. Clicking
        // the same row twice rebinds it as still checked and calls onItemSelected again.
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
        onItemSelected(states[position])
    }

    class StateViewHolder(view: View, onItemClicked: (Int) -> Unit) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButtonMaterial = itemView.findViewById(R.id.state_radio_btn)
        val titleView: TextView = itemView.findViewById(R.id.state_name_tv)

        init {
            view.setOnClickListener { _ ->
                radioButton.setChecked(true)
                onItemClicked(bindingAdapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: StateViewHolder, position: Int) {
        holder.titleView.text = states[position].label()

        // Recycled holders may still show a checked radio button from another position, so each row
        // is checked here only if it is the selected one.
        val shouldBeChecked = position == selectedPosition
        if (holder.radioButton.isChecked != shouldBeChecked) {
            holder.radioButton.setChecked(shouldBeChecked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cdo_usa_state_item, parent, false)
        return StateViewHolder(view) { position ->
            selectItem(position)
        }
    }

    override fun getItemCount() = states.size

}
