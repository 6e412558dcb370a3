/*
 * Coverage as the old SDK stored it. Migration turns only a checked Known value into a current
 * coverage, and the factories return the sealed base type.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.oldmodel

/** Coverage as the old SDK stored it: whether it was checked, and whether GDPR applies. */
sealed class OldCoverage {
    data class Known(val isChecked: Boolean, val isGdprCountry: Boolean) : OldCoverage()
    object Unknown : OldCoverage()

    companion object {
        fun known(isChecked: Boolean, isGdprCountry: Boolean): OldCoverage = Known(isChecked, isGdprCountry)
        fun unknown(): OldCoverage = Unknown
    }
}
