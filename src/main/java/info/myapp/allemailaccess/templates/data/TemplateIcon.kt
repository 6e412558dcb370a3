package info.myapp.allemailaccess.templates.data

enum class TemplateIcon(val iconResource: Int) {
    SICK_NOTICE(2131232057),
    OUT_OFF_OFFICE(2131232043),
    DEFAULT(2131232016);

    companion object {
        /**
         * Must stay in step with declaration order, because Converters stores ordinal; for example
         * 1 reads back as OUT_OFF_OFFICE.
         */
        fun fromOrdinal(ordinal: Int) = when (ordinal) {
            0 -> SICK_NOTICE
            1 -> OUT_OFF_OFFICE
            else -> DEFAULT
        }
    }

}
