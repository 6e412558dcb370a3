/*
 * Holds one saved email template (title, body text and icon) so it can be shown as a list row and
 * passed around in serialized form.
 */
package info.myapp.allemailaccess.adapter.emailprovider

import java.io.Serializable

data class EmailTemplate(
    val id: Int = 0,
    val title: String,
    val content: String,
    val icon: EmailTemplateIcon = EmailTemplateIcon.DEFAULT
) : ListItem, Serializable
