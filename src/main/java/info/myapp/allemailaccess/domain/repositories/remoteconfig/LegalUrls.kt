/*
 * Holds two legal URLs, which Gson maps from the JSON keys "pp" and "eula".
 */
package info.myapp.allemailaccess.domain.repositories.remoteconfig

import com.google.gson.annotations.SerializedName

data class LegalUrls(
    @SerializedName("pp") val privacyPolicyUrl : String,
    @SerializedName("eula") val eulaUrl : String,
)
