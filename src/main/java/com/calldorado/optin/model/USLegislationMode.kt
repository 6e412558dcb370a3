/*
 * Parsing matches the exact, case-sensitive name, so null, "ccpa" or any unknown text gives NONE.
 */
package com.calldorado.optin.model

/** The US privacy legislation a test mode forces. */
enum class USLegislationMode {
    NONE, CCPA, US;

    companion object {
        fun fromString(value: String?): USLegislationMode = values().firstOrNull { it.name == value } ?: NONE
    }
}
