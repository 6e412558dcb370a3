/*
 * Lets Room store a TemplateIcon as its ordinal Int and read it back through fromOrdinal.
 */
package info.myapp.allemailaccess.templates.data

import androidx.room.TypeConverter

class Converters {

    @TypeConverter
    fun fromTemplateIcon(value: TemplateIcon): Int = value.ordinal

    @TypeConverter
    fun toTemplateIcon(value: Int): TemplateIcon = TemplateIcon.fromOrdinal(value)

}
