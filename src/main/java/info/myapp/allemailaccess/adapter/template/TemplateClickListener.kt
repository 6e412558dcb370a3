/*
 * Receives taps on a template row, either to open the template or to delete it.
 */
package info.myapp.allemailaccess.adapter.template

import info.myapp.allemailaccess.adapter.emailprovider.EmailTemplate

interface TemplateClickListener {
    fun onItemClicked(template: EmailTemplate)
    fun onItemDeleted(template: EmailTemplate)
}
