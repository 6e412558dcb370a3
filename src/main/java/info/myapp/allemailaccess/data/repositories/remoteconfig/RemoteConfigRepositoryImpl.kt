/*
 * Configures Firebase Remote Config and reads the legal URLs from it. fetchRemoteConfigData sets
 * the fetch interval and the in-app defaults, then starts fetchAndActivate without waiting for it.
 * Until that fetch completes, getLegalUrls may see default or previously activated values.
 */
package info.myapp.allemailaccess.data.repositories.remoteconfig

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.google.gson.GsonBuilder
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.domain.repositories.remoteconfig.LegalUrls
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/**
 * An abstraction which allows to have access to keys of a [RemoteConfigRepositoryImpl]. Currently the configuration
 * is provided and managed via Google Firebase
 */
class RemoteConfigRepositoryImpl : RemoteConfigRepository {

    private fun applyFetchSettings(builder: FirebaseRemoteConfigSettings.Builder) {
        builder.apply {
            // 8 * 3600 = 28800 seconds, so fetches within eight hours reuse cached values.
            minimumFetchIntervalInSeconds = 8 * 3600
        }
    }

    override fun fetchRemoteConfigData() {
        with(Firebase.remoteConfig) {
            setConfigSettingsAsync(remoteConfigSettings {
                applyFetchSettings(this)
            })

            setDefaultsAsync(R.xml.firebase_default)
            fetchAndActivate()
        }
    }

    override fun getLegalUrls(): LegalUrls? {
        // A parse failure such as malformed JSON returns null instead of throwing; a blank string
        // makes Gson return null too.
        return try {
            GsonBuilder().create().fromJson(
                Firebase.remoteConfig.getString("legal_urls"),
                LegalUrls::class.java
            )
        } catch (error: Exception) {
            null
        }
    }
}
