/*
 * Raw form of app settings, converted field for field to and from the AppSettings model through
 * toModel and fromModel.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.settings.AppSettings

internal data class AppSettingsRawV1(
    val appKey: String,
    val migrationVersion: Int
) {

    fun toModel() = AppSettings(appKey = appKey, migrationVersion = migrationVersion)

    companion object {
        fun fromModel(appSettings: AppSettings) = AppSettingsRawV1(
            appKey = appSettings.appKey,
            migrationVersion = appSettings.migrationVersion
        )
    }
}
