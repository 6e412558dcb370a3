package com.calldorado.optin.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A US state's privacy act, as listed in the "us_legislation" remote value. */
data class USLegislation(
    @SerializedName("state") val stateName: String,
    @SerializedName("privacy_act") val lawName: String,
    @SerializedName("privacy_act_short") val abbreviation: String,
    @SerializedName("meta_state_code") val metaStateCode: Int? = null
) : Serializable
