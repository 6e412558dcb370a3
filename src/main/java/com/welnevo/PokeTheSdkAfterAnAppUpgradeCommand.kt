/*
 * Runs only when the SDK reports the API level as supported. It builds an AppUpgradeHandler on
 * first use and keeps it on sdkComponent. When an upgrade is required, it deletes the SDK
 * database, cancels all scheduled tasks and clears SDK storage. Afterwards, if the feature checker
 * reports the SDK enabled and an SDK key exists, it initialises the SDK with the application.
 */
package com.welnevo

import com.welnevo.sdk.domain.WelneVoSdk

/**
 * This command will poke the SDK after an app upgrade by calling [AppUpgradeHandler.isUpgradeRequired] method.
 */
class PokeTheSdkAfterAnAppUpgradeCommand(private val sdkComponent: SdkComponent) : Command {

    @Suppress("CyclomaticComplexMethod")
    override fun run() {
        val sdkVersionInfo = sdkComponent.sdkVersionInfo()
        if (sdkVersionInfo.isSupported) {
            Logger.info(
                tag = "PokeTheSdkAfterAnAppUpgradeCommand",
                message = "running PokeTheSdkAfterAnAppUpgradeCommand command"
            )
            // The handler is built only when sdkComponent has none, so later runs reuse the stored
            // one.
            if (sdkComponent.appUpgradeHandler == null) {
                // The key value store and the data source share one database instance
                val database = sdkComponent.dataSourceFactory().createDataSource()
                val keyValueStore = DatabaseKeyValueRepository(database, sdkComponent.keyValueEntityMapper())
                val dataSource = CachedDataSource(database, sdkComponent.databaseTables(), sdkComponent.dataSourceOptions())
                sdkComponent.appUpgradeHandler = AppUpgradeHandler(
                    dataSource = dataSource,
                    sdkPreferences = sdkComponent.sdkPreferences(),
                    keyValueStore = keyValueStore,
                    appInfo = sdkComponent.appInfo(),
                    networkInfo = sdkComponent.networkInfo(),
                    sqLiteOpenHelper = sdkComponent.sqliteOpenHelper()
                )
            }
            val appUpgradeHandler = sdkComponent.appUpgradeHandler
            val applicationContext = sdkComponent.application().applicationContext
            if (appUpgradeHandler!!.isUpgradeRequired(applicationContext)) {
                val sqliteOpenHelper = sdkComponent.sqliteOpenHelper()
                try {
                    // The helper is closed before the file is deleted so that no open connection
                    // remains. Any exception is logged, and task cancellation and storage clearing
                    // still run.
                    sqliteOpenHelper.close()
                    applicationContext.deleteDatabase(sqliteOpenHelper.databaseName)
                } catch (e: Exception) {
                    Logger.error(tag = "PokeTheSdkAfterAnAppUpgradeCommand", message = e)
                }
                val taskScheduler = sdkComponent.taskSchedulerProvider()
                (taskScheduler as TaskScheduler).cancelAllTasks()
                sdkComponent.sdkStorage().clear()
            }

            val sdkKeyProvider = sdkComponent.sdkKeyProvider()
            val sdkActiveCheck = sdkComponent.featureChecker()
            val isActive = (sdkActiveCheck as FeatureChecker).isEnabled()
            val sdkKey = sdkKeyProvider.getSdkKey()
            // This runs whether or not the wipe happened, and it needs both an enabled feature
            // check and a non-null key.
            if (isActive && sdkKey != null) {
                Logger.info(
                    tag = "InitialiseSdkCommand",
                    message = "running InitialiseSdkCommand command"
                )
                val application = sdkComponent.application()
                Logger.info(tag = "InitialiseSdkCommand", message = "DEVICE_ID_TIME: ${WelneVoSdk.getDeviceIdTime(application)}")
                SdkInitializer.initialise(
                    application = application,
                    sdkKey = sdkKey
                )
            }
        } else {
            // On unsupported API levels nothing is built, wiped or initialised, and only this
            // warning is logged.
            Logger.warn(
                tag = "PokeTheSdkAfterAnAppUpgradeCommand",
                message = "Not running PokeTheSdkAfterAnAppUpgradeCommand. This Android API is too low to run SDK."
            )
        }
    }
}
