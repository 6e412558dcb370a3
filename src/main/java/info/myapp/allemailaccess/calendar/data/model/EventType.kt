/*
 * Enumerates event types with string labels; Event is the only one.
 */
package info.myapp.allemailaccess.calendar.data.model

enum class EventType(val type: String) {
    Event(type = "Event"),
}
