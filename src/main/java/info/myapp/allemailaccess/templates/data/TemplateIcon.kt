/*
 * Maps each template icon to a drawable resource. fromOrdinal turns a stored Int back into a
 * constant.
 */
package info.myapp.allemailaccess.templates.data

import info.myapp.allemailaccess.R

enum class TemplateIcon(val iconResource: Int) {
    SICK_NOTICE(R.drawable.ic_sick_icon),
    OUT_OFF_OFFICE(R.drawable.ic_out_of_office_icon),
    DEFAULT(R.drawable.ic_template_icon);

    companion object {
        /**
         * Values other than 0 and 1 fall back to DEFAULT. For example, 2 and 7 both give DEFAULT.
         */
        fun fromOrdinal(ordinal: Int) = when (ordinal) {
            0 -> SICK_NOTICE
            1 -> OUT_OFF_OFFICE
            else -> DEFAULT
        }
    }

}
