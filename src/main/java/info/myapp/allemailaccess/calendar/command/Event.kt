package info.myapp.allemailaccess.calendar.command

/**
 * Wraps a value so it is consumed once, e.g. a command re-observed after a configuration change is
 * not acted on twice.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set // Allow external read but not write

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            // Set before returning, so only the first caller gets the content; later calls get
            // null.
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content
}
