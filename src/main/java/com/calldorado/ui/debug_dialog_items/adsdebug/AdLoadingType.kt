/*
 * Names the two ad loading modes and maps a display label back to its mode by exact string match.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

enum class AdLoadingType(val displayName: String) {
    SEQUENTIAL("Sequential"),
    PARALLEL("Parallel");
    companion object {
        @JvmStatic
        fun fromDisplayName(name: String): AdLoadingType? {
            for (type in values()) {
                if (type.displayName == name) {
                    return type
                }
            }
            // A label that matches no displayName, including one with different casing, gives
            // null.
            return null
        }
    }
}
