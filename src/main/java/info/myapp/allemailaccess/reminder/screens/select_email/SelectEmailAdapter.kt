/*
 * Shows email providers as a single-choice radio list and tracks which one is checked. The checked
 * index starts at the first row. Each row click moves the index and rebinds both the old and the
 * new row. The owner reads selectedEmailProvider whenever it needs the current choice.
 */
package info.myapp.allemailaccess.reminder.screens.select_email

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.databinding.AdapterSelectEmailBinding
import info.myapp.allemailaccess.utilities.EmailProvider

class SelectEmailAdapter(
    private val emailProviders: List<EmailProvider>
): RecyclerView.Adapter<SelectEmailAdapter.ViewHolder>() {

    /**
     * Index of the checked row. It starts at 0, so the list must not be empty when the adapter is
     * built, or the next line throws.
     */
    private var lastCheckedPosition = 0

    var selectedEmailProvider = emailProviders[lastCheckedPosition]
        private set

    inner class ViewHolder (val binding: AdapterSelectEmailBinding)
        :RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return emailProviders.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = emailProviders[position]
        holder.binding.imageIcon.setImageResource(item.icon)
        holder.binding.textTitle.setText(item.title)
        // Each bind sets the radio from this one shared index, so at most one row appears checked.
        holder.binding.radioButton.isChecked = position == lastCheckedPosition

        holder.binding.constraintLayout.setOnClickListener {
            val previousPos = lastCheckedPosition
            // Reads the holder's position at click time rather than the position captured at bind
            // time, which can be stale after rows change.
            lastCheckedPosition = holder.bindingAdapterPosition
            notifyItemChanged(previousPos)
            notifyItemChanged(lastCheckedPosition)
            selectedEmailProvider = emailProviders[lastCheckedPosition]
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<AdapterSelectEmailBinding>(
            LayoutInflater.from(parent.context),
            R.layout.adapter_select_email,
            parent,
            false
        )
        return ViewHolder(binding)

    }
}
