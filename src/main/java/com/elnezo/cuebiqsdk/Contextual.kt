/*
 * Builds the SDK's shared set of device, app and storage readers from an Android Context and
 * publishes it once. setStandard builds a Contextual through createStandard and stores it only if
 * none is stored yet. createStandard looks up system services, preferences, a logger and a
 * location service manager a single time, then wraps each value in a lambda that closes over them.
 * Most values are therefore queried from the device when the lambda is called, not when the object
 * is built. A few objects stay shared between calls: the battery manager found on the first
 * battery read, the reused process-info record, the logger and the preference files.
 */
package com.elnezo.cuebiqsdk

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.kotlinfeat.extension.nullableCatching
import com.elnezo.cuebiqsdk.locationservice.LocationServiceManager
import com.elnezo.cuebiqsdk.locationservice.LocationServiceManagerImpl
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.consent.LocationPermissionStatus
import com.elnezo.cuebiqsdk.models.consent.LocationServiceStatus
import com.elnezo.cuebiqsdk.receiver.CoverageReceiver
import com.elnezo.cuebiqsdk.service.FlushService
import com.elnezo.cuebiqsdk.utils.logger.TestLogger
import com.elnezo.cuebiqsdk.utils.logger.TestModeLogger

/*
* Provider of global values used by the SDK. Each value is exposed as a function, so every read
* evaluates the current value instead of returning a cached one.
*/


data class Contextual @SuppressLint(
    "HardwareIds") constructor(val isNetworkRoaming : () -> Boolean?,
                                       val dataConnectionType: () -> String?,
                                       val deviceBatteryLevel : () -> Float?,
                                       val locationServiceStatus: () -> LocationServiceStatus,
                                       val isWifiEnabled: () -> Boolean,
                                       val gaid : () -> GAID,
                                       val carrierName : () -> String?,
                                       val carrierCode : () -> String?,
                                       val screenSize : () -> String?,
                                       val checkOSPermissionGranted : () -> Boolean,
                                       val isAppInBackground: () -> Boolean,
                                       val locationPermissionStatus: () -> LocationPermissionStatus,
                                       val isLocationReceiverAttached : () -> Boolean,
                                       val packageName: () -> QTry<String, ElnezoError>,
                                       val appVersion : () -> String?,
                                       val appKey : () -> String?,
                                       val locationServiceManager: () -> LocationServiceManager,
                                       val sharedPreference : () -> SharedPreferences,
                                       val obscuredSharedPreference: () -> SharedPreferences,
                                       val betaTestModeLogger : () -> TestLogger,
                                       val scheduleFlushJob : (LIS: Long) -> JobResult

){
    // Holds the factory and the step that publishes its result, so callers never build Contextual
    // with standard readers by hand.
    companion object {
        private const val batteryNullValue = -1

        /**
         * createStandard(context) runs on every call, even when a value is already stored.
         * compareAndSet(null, ...) stores it only while the slot is empty, so the first call's
         * instance is kept and the ones built by later calls are dropped.
         */
        fun setStandard(context: Context) {
            arCurrentContextual.compareAndSet(null, createStandard(context ))
        }

        /**
         * The lint suppressions cover device reads that need permissions. Only dataConnectionType
         * on SDK 29+ and isWifiEnabled check a permission at runtime before reading.
         */
        @SuppressLint("HardwareIds", "MissingPermission")
        private fun createStandard(context: Context): Contextual {

            // One logger instance backs both betaTestModeLogger and the scheduleFlushJob messages,
            // so flush logs reach the same logger that callers receive.
            val betaTestModeLog = TestModeLogger(context)
            // With the as? cast, a missing service leaves telephonyManager null. Roaming,
            // connection type, carrier name and carrier code then all return null.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            // Battery level recovery
            var batteryManager: BatteryManager? = null
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

            // This single record is refilled by ActivityManager.getMyMemoryState on each
            // isAppInBackground call. Any importance other than IMPORTANCE_FOREGROUND counts as
            // background.
            val appProcessInfo = ActivityManager.RunningAppProcessInfo()

            // If this is null, locationServiceStatus skips the provider checks and returns
            // UNKNOWN.
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

            // isWifiEnabled checks ACCESS_WIFI_STATE first and && short-circuits, so without the
            // permission it returns false without touching the manager. With the permission, a
            // null manager also gives false.
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE ) as? WifiManager

            // The locationServiceManager lambda returns this same instance on every call.
            val locationServiceManager = LocationServiceManagerImpl(context)


            // Fetched once here. screenSize formats widthPixels and heightPixels as width x height
            // on each read, so 1080 and 2340 give "1080x2340". Null resources make screenSize
            // null.
            val standardDisplayMetrics = context.resources?.displayMetrics

            // Both preference files are opened once in MODE_PRIVATE, and their lambdas hand out
            // the same SharedPreferences objects each time.
            val prefs = context.getSharedPreferences("elnezo_preference",Context.MODE_PRIVATE)

            // This file is kept separate from elnezo_preference and is exposed as
            // obscuredSharedPreference.
            val obscuredPrefs = context.getSharedPreferences("beaudience_cache",Context.MODE_PRIVATE)



            // Every argument is a lambda over the objects above. The battery manager is not looked
            // up until the first deviceBatteryLevel call, which stores it in batteryManager so
            // later calls reuse it.
            return Contextual(

                isNetworkRoaming = {
                    telephonyManager?.isNetworkRoaming
                },

                dataConnectionType = {
                    val networkType: Int? = if ( Build.VERSION.SDK_INT < 29 ) {
                        // Below SDK 29 the network type is read without a permission check.
                        telephonyManager?.networkType
                    } else {
                        // On SDK 29 and above, dataNetworkType is read only when READ_PHONE_STATE
                        // is granted. Otherwise the type is null.
                        if ( context.isGranted(Manifest.permission.READ_PHONE_STATE) ) {
                            // After this branch, a null or zero type yields null and any other
                            // code becomes its decimal string, so 13 gives "13".
                            telephonyManager?.dataNetworkType
                        } else {
                            null
                        }
                    }
                    if ( networkType == null || networkType == 0 ) { null } else { networkType.toInt().toString() }
                },

                deviceBatteryLevel = {
                    (batteryManager
                        ?: ( context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)
                            .also { m -> batteryManager = m })?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.toFloat()
                },

                locationServiceStatus = {
                    (
                        locationManager?.let {
                            // A provider whose check yields null counts as unknown for that
                            // provider instead of failing the whole status.
                            val networkProvider = it.tryIsProviderEnabled(LocationManager.NETWORK_PROVIDER).getOrNull()
                            val gpsProvider = it.tryIsProviderEnabled(LocationManager.GPS_PROVIDER).getOrNull()
                            // Both null gives UNKNOWN, and either true gives ON even if the other
                            // is null. Everything else gives OFF, including false from one
                            // provider and null from the other, such as network null with gps
                            // false.
                            when {
                                ( networkProvider == null && gpsProvider == null ) -> LocationServiceStatus.UNKNOWN
                                ( networkProvider == true || gpsProvider == true ) -> LocationServiceStatus.ON
                                else -> LocationServiceStatus.OFF
                            }
                        } ?: null
                    ) ?: LocationServiceStatus.UNKNOWN
                },

                isWifiEnabled = { wifiPermissionException@ { context.isGranted(Manifest.permission.ACCESS_WIFI_STATE) }()
                            && wifiNullWarningException@ { wifiManager?.isWifiEnabled ?: false }()
                },

                gaid = { getGoogleAID(context.applicationContext) },

                carrierName = { telephonyManager?.networkOperatorName },

                carrierCode = { telephonyManager?.networkOperator },

                screenSize = {
                    standardDisplayMetrics?.let { "${it.widthPixels}x${it.heightPixels}" }
                },

                checkOSPermissionGranted = {
                    context.getLocationPermissionStatus() != LocationPermissionStatus.DENIED
                } ,

                isAppInBackground = {
                    appProcessInfo.also { ActivityManager.getMyMemoryState(it) }.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                },

                locationPermissionStatus = {
                    context.getLocationPermissionStatus()
                },

                isLocationReceiverAttached = {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Both branches use request code 100 and an intent for CoverageReceiver
                        // and differ only in the flags argument, chosen by SDK level. A non-null
                        // PendingIntent is read as the receiver being attached.
                        PendingIntent.getBroadcast(context, 100, Intent(context, CoverageReceiver::class.java), 570425344) != null
                    } else {
                        PendingIntent.getBroadcast(context, 100, Intent(context, CoverageReceiver::class.java), 536870912) != null
                    }
                },

                packageName = {
                    context.packageName.let { pN ->
                        if ( pN != null ) {
                            // packageName is wrapped in QTry so callers handle the missing case as
                            // a ElnezoError rather than a null.
                            QTry.success(pN)
                        } else {
                            // Callers get a missing-parameter error naming "packageName" instead
                            // of a null.
                            QTry.failure(ElnezoError.missingMandatoryParam("packageName"))
                        }
                    }
                } ,

                appVersion = {
                    QTry.catching { (context.packageManager.getPackageInfo(context.packageName,0)) }
                    .map { pI -> pI.versionName }
                    .success()
                },

                appKey = {
                    nullableCatching { context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA) }
                        ?.metaData
                        ?.let { metaData ->
                            nullableCatching {
                                // If the app declares no meta-data, metaData is null and appKey is
                                // null. A missing key also gives null, because Bundle.getString
                                // returns null for absent keys.
                                metaData.getString("com.elnezo.sdk.AppKey")
                            }
                        }
                },

                locationServiceManager = { locationServiceManager },

                sharedPreference = { prefs },

                obscuredSharedPreference = { obscuredPrefs },

                betaTestModeLogger = {
                    betaTestModeLog
                },

                scheduleFlushJob = { timeFromLastScheckedConnectionInSecond ->

                    betaTestModeLog.logInfo("Will schedule flush job")

                    val sdkInt = Build.VERSION.SDK_INT

                    val builder = JobInfo.Builder(FlushService.getJobId(), ComponentName(context, FlushService::class.java))
                        .setOverrideDeadline(timeFromLastScheckedConnectionInSecond * 1_000)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

                    if (sdkInt >= 31) {
                        // The deadline set above is in milliseconds, so the argument is taken as
                        // seconds. For example, 60 gives 60000 ms. On 31+ the job is not expedited,
                        // since an expedited job can't have a deadline; on 28–30 it is marked
                        // important while foreground, and below 28 neither flag is set.
                    } else if ( sdkInt  >= 28 ) {
                        // The builder is changed in place, so this flag is part of the JobInfo
                        // built below.
                        builder.setImportantWhileForeground(true)
                    }

                    QTry.catching { builder.build() }
                        .onSuccess { betaTestModeLog.logInfo("JobInfo build succeeded") }
                        .onFailure { betaTestModeLog.logRelevantError("JobInfo build failed: $it") }
                        .map { jI ->

                            if ((context.getSystemService("jobscheduler")
                                        as JobScheduler).schedule(jI) == JobScheduler.RESULT_SUCCESS
                            ) {
                                // Scheduled only when JobScheduler returns RESULT_SUCCESS.
                                // JobScheduler replaces a pending job with the same id, so
                                // repeated calls with FlushService.getJobId() leave one flush job.
                                JobResult.scheduled
                            } else {
                                // Any other schedule result is reported here. A failed build skips
                                // this map and ends in getOr with its own message, so the two
                                // failures stay distinguishable.
                                JobResult.ignored("Job schedule didn't succeed")
                            }
                        }
                        .getOr { _ ->
                            JobResult.ignored("Job info build failed")
                        }
                }
            )
        }
    }
}
