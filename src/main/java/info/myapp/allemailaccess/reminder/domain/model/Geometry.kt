/*
 * Wraps the location object nested inside each candidate's geometry JSON.
 */
package info.myapp.allemailaccess.reminder.domain.model

data class Geometry(
    val location: Location
)
