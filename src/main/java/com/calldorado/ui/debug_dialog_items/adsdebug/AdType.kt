/*
 * Labels each ad kind with a display string, and looks entries up by that string through a linear
 * scan that returns null when nothing matches.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

enum class AdType(private val displayName: String) {
    APPLOVIN_NATIVE("Applovin Native"),
    APPLOVIN_MREC("Applovin Mrec"),
    GAM_NATIVE("Gam Native"),
    GAM_MREC("Gam Mrec"),
    AdMob("AdMob"),
    Null("Null");

    fun getDisplayName(): String {
        return displayName
    }

    companion object Lookup {
        // Returns the entry whose display name matches, or null if none does
        @JvmStatic
        fun find(name: String?): AdType? {
            for (adType in values()) {
                // The match is exact and case-sensitive, so "admob" finds nothing. A null name
                // never matches, and the string "Null" finds the Null entry rather than a null
                // result.
                if (adType.getDisplayName() == name) {
                    return adType
                }
            }
            return null
        }
    }
}
