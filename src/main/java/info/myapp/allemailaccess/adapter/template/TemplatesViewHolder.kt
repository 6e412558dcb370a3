/*
 * Shows one template row. It finds the title, icon, row and delete views once when the holder is
 * created. On each bind it fills them from an EmailTemplate and sends taps to the listener. Data
 * that is not an EmailTemplate leaves the row as it was.
 */
package info.myapp.allemailaccess.adapter.template

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplate
import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplateIcon
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

class TemplatesViewHolder(view: View, val listener: TemplateClickListener) :
    RecyclerView.ViewHolder(view) {
    /**
     * These are nullable because findViewById can return nothing for this layout, and every use
     * goes through ?. so that a missing view is simply skipped.
     */
    var templateTitle: TextView? = null
    var templateIcon: ImageView? = null
    var templateView: LinearLayout? = null
    var deleteTemplate: ImageView? = null

    init {
        templateTitle = view.findViewById(R.id.templateTitleTextView)
        templateIcon = view.findViewById(R.id.templateIcon)
        templateView = view.findViewById(R.id.template_view)
        deleteTemplate = view.findViewById(R.id.delete)
    }

    fun onBindView(data: ListItem) {
        if (data is EmailTemplate) {
            // A title that is empty or only whitespace shows the template body instead.
            templateTitle?.text = data.title.ifBlank {
                data.content
            }
            templateIcon?.setImageResource(
                when (data.icon) {
                    EmailTemplateIcon.SICK_NOTICE -> R.drawable.ic_sick_icon
                    EmailTemplateIcon.OUT_OFF_OFFICE -> R.drawable.ic_out_of_office_icon
                    EmailTemplateIcon.DEFAULT -> R.drawable.ic_template_icon
                }
            )
            // Click handlers are set again on every bind, so a recycled row reports the template
            // it shows now and not one it showed before.
            templateView?.setOnClickListener {
                listener.onItemClicked(data)
            }
            deleteTemplate?.setOnClickListener {
                listener.onItemDeleted(data)
            }
        }
    }
}
