/*
 * Explicit on or off preload state with a display label.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

enum class ToggleState(val displayedName: String) {
    ENABLED("Enabled"), DISABLED("Disabled");
    companion object {
        @JvmStatic
        fun fromDisplayName(name: String): ToggleState? {
            // The match is exact and case-sensitive, so "enabled" returns null.
            return values().firstOrNull { it.displayedName == name }
        }
    }
}
