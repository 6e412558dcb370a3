/*
 * Stores a reminder as a row of the Room table "reminder" and converts it to and from the domain
 * EmailReminder. Each of the eight fields is copied one to one in both directions, so the storage
 * layer and the domain model stay separate.
 */
package info.myapp.allemailaccess.reminder.data.local.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder

/**
 * An id of 0 lets Room assign the next key on insert, because autoGenerate treats 0 as unset.
 * Content, both coordinates and both email fields may be null, while title and locationTitle may
 * not.
 */
@Entity(tableName = "reminder")
data class EmailReminderImpl(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "title")
    val title: String,
    @ColumnInfo(name = "content")
    val content: String?,
    @ColumnInfo(name = "location_title")
    val locationTitle: String,
    @ColumnInfo(name = "latitude")
    val latitude: Double?,
    @ColumnInfo(name = "longitude")
    val longitude: Double?,
    @ColumnInfo(name = "email_title")
    val emailTitle: String?,
    @ColumnInfo(name = "email_url")
    val emailUrl: String?
)
{
    fun toEmailReminder() = EmailReminder(
        id = id,
        title = title,
        content = content,
        locationTitle = locationTitle,
        latitude = latitude,
        longitude = longitude,
        emailTitle = emailTitle,
        emailUrl = emailUrl
    )

    companion object {
        // Keeps the domain id, so a reminder loaded earlier maps back to its existing key, while
        // one with id 0 still counts as new.
        fun from (emailReminder: EmailReminder) = EmailReminderImpl(
            id = emailReminder.id,
            title = emailReminder.title,
            content = emailReminder.content,
            locationTitle = emailReminder.locationTitle,
            latitude = emailReminder.latitude,
            longitude = emailReminder.longitude,
            emailTitle = emailReminder.emailTitle,
            emailUrl = emailReminder.emailUrl
        )
    }
}
