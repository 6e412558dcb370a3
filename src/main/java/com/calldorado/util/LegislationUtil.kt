/*
 * Maps the device's region to a legislation user type and lists the states offered for each type.
 * UsaStates ties each state's display label to its law name and abbreviation, and fromLabel turns
 * a picked label back into an entry.
 */
package com.calldorado.util

import android.content.Context
import com.calldorado.optin.Utils

/** The US state privacy laws that the SDK's state legislation screens show. */
object LegislationUtil {
    /** USA: no state law applies to the user; STATE_LAWS: a US user, who picks their state. */
    enum class USALegislationUser { USA, STATE_LAWS }

    /**
     * label is private and read through label(). NON_LEGISLATION_STATE has no law, so its law and
     * abbreviation are both null and callers must allow for that.
     */
    enum class UsaStates(private val label: String, val law: String?, val abbreviation: String?) {
        CALIFORNIA("California", "California Consumer Privacy Act", "CCPA"),
        COLORADO("Colorado", "Colorado Privacy Act", "CPA"),
        CONNECTICUT("Connecticut", "Connecticut Data Privacy Act", "CTDPA"),
        VIRGINIA("Virginia", "Virginia Consumer Data Protection Act", "VCDPA"),
        UTAH("Utah", "Utah Consumer Privacy Act", "UCPA"),
        TEXAS("Texas", "Texas Personal Privacy and Security Act", "TDPSA"),
        OREGON("Oregon", "Oregon Consumer Privacy Act", "OCPA"),
        MONTANA("Montana", "Montana Consumer Data Privacy Act", "MCPA"),
        IOWA("Iowa", "Iowa Data Privacy Law", "IDP"),
        DELAWARE("Delaware", "Delaware Personal Data Privacy Act", "DPDA"),
        NEBRASKA("Nebraska", "Nebraska Data Privacy Act", "NDPA"),
        NEW_HAMPSHIRE("New Hampshire", "New Hampshire Privacy Act", "NHPA"),
        NEW_JERSEY("New Jersey", "New Jersey Data Privacy Law", "NJDPL"),
        TENNESSEE("Tennessee", "Tennessee Information Protection Act", "TIPA"),
        MINNESOTA("Minnesota", "Minnesota Consumer Data Privacy Act", "MCDPA"),
        MARYLAND("Maryland", "Maryland Online Data Privacy Act", "MODPA"),
        NON_LEGISLATION_STATE("Other state", null, null);

        fun label() = label

        companion object {
            /**
             * Labels match ignoring case, so "california" gives CALIFORNIA. A label that matches
             * nothing, such as "Ohio", gives NON_LEGISLATION_STATE rather than null.
             */
            @JvmStatic
            fun fromLabel(label: String) = values().firstOrNull { it.label.equals(label, true) } ?: NON_LEGISLATION_STATE
        }
    }

    /**
     * A device in the US region gets STATE_LAWS; every other region gets USA.
     */
    @JvmStatic
    fun userType(context: Context) = if (Utils.isUsRegion(context)) USALegislationUser.STATE_LAWS else USALegislationUser.USA

    /** The states a user of this type picks from: every state with a law, then "Other state". */
    @JvmStatic
    fun statesFor(user: USALegislationUser): List<UsaStates> =
        if (user == USALegislationUser.USA) listOf(UsaStates.NON_LEGISLATION_STATE) else UsaStates.values().toList()
}
