/*
 * Latitude and longitude pair as returned in place geometry JSON.
 */
package info.myapp.allemailaccess.reminder.domain.model

data class Location(val lat: Double, val lng: Double)
