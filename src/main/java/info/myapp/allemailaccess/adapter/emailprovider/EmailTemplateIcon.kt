/*
 * Names the icon a template can show; DEFAULT is used when a template sets none.
 */
package info.myapp.allemailaccess.adapter.emailprovider

enum class EmailTemplateIcon {
    SICK_NOTICE, OUT_OFF_OFFICE, DEFAULT
}
