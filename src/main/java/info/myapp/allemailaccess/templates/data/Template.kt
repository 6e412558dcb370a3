/*
 * Defines the Room row for the template table. The default id of 0 lets Room assign the key on
 * insert, and icon is stored as an Int through Converters.
 */
package info.myapp.allemailaccess.templates.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import info.myapp.allemailaccess.presentation.base.ui.ListItemTemp

import java.io.Serializable

@Entity(
    tableName = "template",
)
data class Template(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "content") val content: String,
    @ColumnInfo(name = "icon") val icon: TemplateIcon = TemplateIcon.DEFAULT
) : Serializable, ListItemTemp
