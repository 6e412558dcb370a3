/*
 * Nests a logging-state enum that itself implements the LoggingOptions marker interface.
 */
package info.myapp.allemailaccess.utilities

interface LoggingOptions {
    enum class State : LoggingOptions {
        PAYWALL_DEFAULT,
        AD_BANNER,
        PREMIUM_ICON
    }
}
