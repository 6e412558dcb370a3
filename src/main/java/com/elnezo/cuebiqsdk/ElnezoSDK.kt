/*
 * Entry point of the SDK. initialize installs the context-bound values and the server URL, sets
 * Global.isInitialized, then queues the core's initialization on a single-thread executor. Each
 * public call first runs ensureInitialized and then queues its work on the same executor, so it
 * runs after the initialization and in call order. ElnezoInitProvider calls initialize when the
 * system creates it at process start.
 */
package com.elnezo.cuebiqsdk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import com.elnezo.cuebiqsdk.kotlinfeat.extension.nullableCatching
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Public API of the location-data SDK. Every call is run in order on the SDK's own thread, after
 * the initialization that [ElnezoInitProvider] starts when the app process starts (or the first
 * call, where no provider ran).
 */
object ElnezoSDK {

    enum class RegulationConsentFlow { CONSENT_NOTICE, EXPANSION_NOTICE, SETTINGS }

    /**
     * One worker thread runs the queued tasks one at a time, in the order they were submitted.
     */
    internal val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Installs the context-bound values and runs the SDK initialization. */
    @JvmStatic
    fun initialize(context: Context) {
        // Falls back to the given context when applicationContext is null.
        val appContext = context.applicationContext ?: context
        Contextual.setStandard(appContext)
        // A failure reading the manifest, or a missing key, leaves serverUrl at the default from
        // the elvis operator.
        val serverUrl = nullableCatching {
            appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(SERVER_URL_KEY)
        } ?: ""
        // compareAndSet installs the values only while none are set, so a later initialize keeps
        // the first server URL.
        arCurrentInjected.compareAndSet(null, ContextualInjected { serverUrl })
        Global.isInitialized = true
        // When getStandardIfInitialized gives null, the queued task does nothing.
        executor.execute { SDKCore.getStandardIfInitialized()?.initialization() }
    }

    /** Initializes with the app process's application when [ElnezoInitProvider] didn't run. */
    private fun ensureInitialized() {
        // Reads ActivityThread.currentApplication through reflection. If that fails or gives null,
        // the SDK stays uninitialized, and the caller still queues a task that then finds no core.
        if (Global.isInitialized) return
        nullableCatching {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
        }?.let { initialize(it) }
    }

    /** Stores the user's answer to the consent text they saw in the given flow. */
    @JvmStatic
    fun userUpdatedConsentGranting(granted: Boolean, consentFlow: RegulationConsentFlow, consentText: String) {
        ensureInitialized()
        executor.execute { SDKCore.getStandardIfInitialized()?.userUpdateConsent(granted, consentFlow, consentText) }
    }

    /** The publisher's switch for location collection. */
    @JvmStatic
    fun setDataCollectionEnabled(enabled: Boolean) {
        ensureInitialized()
        executor.execute { SDKCore.getStandardIfInitialized()?.enableDataCollection(enabled) }
    }

    private const val SERVER_URL_KEY = "com.elnezo.sdk.ServerUrl"
}

/** Starts the SDK with the app process, as SDKs without an init call do. */
class ElnezoInitProvider : ContentProvider() {
    /**
     * Returning true reports a successful load.
     */
    override fun onCreate(): Boolean {
        context?.let { ElnezoSDK.initialize(it) }
        return true
    }

    /**
     * The provider holds no data: query, getType, insert, delete and update answer null or 0.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
