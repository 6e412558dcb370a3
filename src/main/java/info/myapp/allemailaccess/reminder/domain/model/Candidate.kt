/*
 * One lookup result; Gson maps the snake_case formatted_address key onto formattedAddress.
 */
package info.myapp.allemailaccess.reminder.domain.model

import com.google.gson.annotations.SerializedName

data class Candidate(
    @SerializedName("formatted_address") val formattedAddress: String,
    val geometry: Geometry,
    val name: String
)
