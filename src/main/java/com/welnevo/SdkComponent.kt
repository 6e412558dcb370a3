/*
 * Holds the SDK's settings, device identity, database and scheduler for one application, and
 * builds the helpers the tasks use. SdkComponent creates SdkPreferences, SdkStorage and
 * TaskScheduler once and always hands out those same instances. The database helper is made on
 * first use, while each data source or key-value store it returns is new but wraps that one
 * helper. AppUpgradeHandler compares the stored version with the current one to tell when a reset
 * is due.
 */
package com.welnevo

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteOpenHelper
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

interface Command {
    fun run()
}

class SdkVersionInfo(val isSupported: Boolean)

interface SdkKeyProvider {
    fun getSdkKey(): String?
}

/** Settings that outlive a reset: key, on/off, and the app version last seen. */
class SdkPreferences(context: Context) : SdkKeyProvider {
    /**
     * Both these preferences and the meta-data below are read from the app's own package.
     */
    private val prefs = context.getSharedPreferences("welnevo_sdk", Context.MODE_PRIVATE)
    /**
     * metaData is null when the manifest has no meta-data; videoSourceUrl then falls back to an
     * empty string.
     */
    private val appMetaData = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    /**
     * Null until a key is set; SdkInitializer writes it on every initialise.
     */
    var key: String?
        get() = prefs.getString("sdk_key", null)
        set(value) = prefs.edit().putString("sdk_key", value).apply()
    /**
     * Off by default until something stores true.
     */
    var enabled: Boolean
        get() = prefs.getBoolean("enabled", false)
        set(value) = prefs.edit().putBoolean("enabled", value).apply()
    /**
     * Rewritten by AppUpgradeHandler.isUpgradeRequired on every check.
     */
    var seenVersion: String?
        get() = prefs.getString("seen_version", null)
        set(value) = prefs.edit().putString("seen_version", value).apply()

    /** The video test's source: set here, else the app's manifest meta-data com.welnevo.sdk.VideoSourceUrl. */
    var videoSourceUrl: String
        get() = prefs.getString("video_source_url", null) ?: appMetaData?.getString("com.welnevo.sdk.VideoSourceUrl") ?: ""
        set(value) = prefs.edit().putString("video_source_url", value).apply()

    override fun getSdkKey() = key
}

/** What a reset forgets: the resettable device id and its creation time. */
class SdkStorage(context: Context) {
    private val prefs = context.getSharedPreferences("welnevo_storage", Context.MODE_PRIVATE)

    /**
     * The first call makes a random UUID and stores it with the current time; later calls return
     * the stored id until clear removes it.
     */
    fun deviceId(): String = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
        prefs.edit().putString("device_id", it).putLong("device_id_time", System.currentTimeMillis()).apply()
    }

    /**
     * Stays -1 until deviceId has created an id.
     */
    fun deviceIdTime(): Long = prefs.getLong("device_id_time", -1L)

    /**
     * Removes both the id and its time, so the next deviceId call makes a new id.
     */
    fun clear() = prefs.edit().clear().apply()
}

class AppInfo(private val context: Context) {
    /**
     * Gives "versionCode/SDK name"; for example, version code 42 gives "42/86.5.1".
     */
    fun version(): String = context.packageManager.getPackageInfo(context.packageName, 0)
        .let { "${PackageInfoCompat.getLongVersionCode(it)}/${WelneVoSdkVersion.NAME}" }
}

class NetworkInfo(private val context: Context) {
    /**
     * The legacy network type of the active network, or -1 when there is no active network.
     */
    fun networkType(): Int = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.type ?: -1
}

object WelneVoSdkVersion {
    const val NAME = "86.5.1"
}

class FeatureChecker(private val preferences: SdkPreferences) {
    fun isEnabled() = preferences.enabled
}

/** A reset is due when the app or SDK version differs from the one last seen. */
class AppUpgradeHandler(
    val dataSource: CachedDataSource,
    private val sdkPreferences: SdkPreferences,
    val keyValueStore: KeyValueStore,
    private val appInfo: AppInfo,
    val networkInfo: NetworkInfo,
    val sqLiteOpenHelper: SQLiteOpenHelper,
) {
    fun isUpgradeRequired(context: Context): Boolean {
        val version = appInfo.version()
        // With no stored version, as on a first run, the check always counts as an upgrade.
        val required = sdkPreferences.seenVersion != version
        Logger.info("AppUpgradeHandler", "version $version, upgrade required: $required")
        // The version is stored on every check, so only the first check after a change returns
        // true.
        sdkPreferences.seenVersion = version
        return required
    }
}

/** Runs the SDK's periodic tasks on one background thread. */
class TaskScheduler {
    /**
     * There is one thread, so scheduled tasks never run at the same time.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val tasks = mutableListOf<ScheduledFuture<*>>()

    @Synchronized
    fun schedule(task: Runnable, delayMs: Long, periodMs: Long) {
        // With a fixed delay, the next run starts periodMs after the previous run ends, so a long
        // run pushes the later ones back.
        tasks += executor.scheduleWithFixedDelay(task, delayMs, periodMs, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun runNow(task: Runnable) {
        // Runs once, as soon as the thread is free.
        tasks += executor.schedule(task, 0, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun cancelAllTasks() {
        // cancel(true) also interrupts a run that is in progress.
        tasks.forEach { it.cancel(true) }
        tasks.clear()
    }
}

/** The SDK's object graph for one application. */
class SdkComponent(private val application: Application) {
    var appUpgradeHandler: AppUpgradeHandler? = null
    var initialised = false
    private val preferences = SdkPreferences(application)
    private val storage = SdkStorage(application)
    /**
     * Lazy, so the helper is not built until a data source or the helper itself is first asked
     * for.
     */
    private val helper by lazy { SdkDatabaseHelper(application, databaseTables()) }
    private val taskScheduler = TaskScheduler()
    val receiverRegistry = ReceiverRegistry(
        application, ReceiverFactory(), ReceiverCache(), ReceiverTypeResolver(), emptyList(), FeatureFlags()
    )

    fun application() = application
    /**
     * Supported from Android 5.0 (Lollipop) on.
     */
    fun sdkVersionInfo() = SdkVersionInfo(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    fun dataSourceFactory() = DataSourceFactory(helper)
    fun keyValueEntityMapper(): EntityMapper = KeyValueEntityMapper
    fun databaseTables(): List<EntityMapper> = listOf(KeyValueEntityMapper)
    fun dataSourceOptions() = DataSourceOptions()
    fun sdkPreferences() = preferences
    fun appInfo() = AppInfo(application)
    fun networkInfo() = NetworkInfo(application)
    fun sqliteOpenHelper(): SQLiteOpenHelper = helper
    /**
     * Typed Any, so callers must cast it to TaskScheduler, as SdkInitializer does.
     */
    fun taskSchedulerProvider(): Any = taskScheduler
    fun sdkStorage() = storage
    fun sdkKeyProvider(): SdkKeyProvider = preferences
    fun featureChecker(): Any = FeatureChecker(preferences)
    /**
     * Each call wraps a new SqlDatabase over the shared helper, so all stores share the key_value
     * table.
     */
    fun keyValueStore(): KeyValueStore = DatabaseKeyValueRepository(dataSourceFactory().createDataSource(), KeyValueEntityMapper)
}
