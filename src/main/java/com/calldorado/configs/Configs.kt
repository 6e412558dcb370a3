/*
 * Building a Configs opens every part at once, and the getters hand back the same objects every
 * time, so all callers of one instance share them. Only legislationConfig and dataSellConfig are
 * public properties; the other parts are reached through the get methods.
 */
package com.calldorado.configs

import android.content.Context

/** The SDK's configuration, one part per concern, each kept in its own preferences file. */
class Configs(context: Context) {
    /**
     * The JVM name keeps the property getter apart from getLegislationConfig below; both would
     * otherwise compile to the same Java method.
     */
    @get:JvmName("legislationConfig")
    val legislationConfig = LegislationConfig(context)
    val dataSellConfig = DataSellConfig(context)
    private val blockingConfig = BlockingConfig(context)
    private val clientConfig = ClientConfig(context)
    private val callConfig = CallConfig(context)
    private val statsConfig = StatsConfig(context)
    private val sessionConfig = SessionConfig(context)
    private val privacyConfig = PrivacyConfig(context)
    private val settings = SettingsConfig(context)
    /**
     * Takes no context and, as declared, keeps no state.
     */
    private val appConfig = AppConfig()
    private val adsConfig = AdsConfig(context)
    private val remoteAdsConfig = RemoteAdsConfig(context)

    fun getLegislationConfig() = legislationConfig
    fun getBlockingConfig() = blockingConfig
    fun getClientConfig() = clientConfig
    fun getCallConfig() = callConfig
    fun getStatsConfig() = statsConfig
    fun getSessionConfig() = sessionConfig
    fun getPrivacyConfig() = privacyConfig
    fun getSettings() = settings
    fun getAppConfig() = appConfig
    fun getAdsConfig() = adsConfig
    fun getRemoteAdsConfig() = remoteAdsConfig
}
