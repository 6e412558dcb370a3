/*
 * Application subclass that sets up the app's process-wide services at startup and builds one
 * shared AdManager on demand. onCreate runs most of its setup only when Calldorado.e(this) returns
 * true, in an order where DI is started before the remote-config use case is resolved; the billing
 * wrapper is created in every case. fetchAdManager skips ad-free users and otherwise builds the
 * AdManager once under a mutex, through startAdManager, which waits up to five seconds for the
 * SDK's ad config. The ad callbacks turn revenue and click logs into Firebase ad_impression events
 * and in-app events, and the companion exposes the instance stored in onCreate.
 */
package info.myapp.allemailaccess

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView

import androidx.core.content.edit
import androidx.core.graphics.toColorInt
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleObserver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import androidx.work.WorkManager

import com.pelririx.adssdk.ads.manager.AdManager
import com.pelririx.adssdk.ads.model.AdManagerCallbacks
import com.pelririx.adssdk.ads.model.config.AdManagerConfig
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.pelririx.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog
import com.pelririx.android.billing.PelririxBillingStats
import com.pelririx.android.stats.PelririxStats
import com.calldorado.Calldorado
import com.calldorado.inappupdate.InAppUpdateManager
import com.calldorado.optin.OptinApi
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

import info.myapp.allemailaccess.buy_ad_free.billing.BillingClientWrapper
import info.myapp.allemailaccess.di.KoinHelper
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.FetchRemoteConfigDataUseCase
import info.myapp.allemailaccess.helper.DeleteUserDataCommunicator
import info.myapp.allemailaccess.helper.ThirdParties
import info.myapp.allemailaccess.utilities.TelephoneManagerExceptionHandler
import info.myapp.allemailaccess.utilities.getPrefs
import info.myapp.allemailaccess.utilities.handleVersionUpgrade
import info.myapp.allemailaccess.utilities.initAdsAndTracking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

import org.koin.android.ext.android.get

open class AllEmailAccessApplication : MultiDexApplication(),
    LifecycleObserver {

    /**
     * Stays null until the end of onCreate; callers use safe calls, so fetchAdManager treats a
     * null wrapper as "not ad-free".
     */
    var billingClientWrapper: BillingClientWrapper? = null
        private set
    /**
     * Cached result of startAdManager; it is read and written inside adManagerMutex so that
     * concurrent fetchAdManager calls create at most one instance.
     */
    var adManager: AdManager? = null
    private val adManagerMutex = Mutex()

    override fun onCreate() {
        super.onCreate()

        // Ensure Firebase is initialized early on
        FirebaseApp.initializeApp(this)

        // Everything inside this branch is skipped when the check returns false, including Koin,
        // the instance assignment and the delete-data receiver, so getInstance() then returns
        // null.
        if (Calldorado.e(this)) {

            // Written on every start that passes the check, so the ad-free banner flag is reset to
            // true each launch.
            applicationContext.getPrefs().edit {
                putBoolean("shouldShowAdFreeBannerAEA", true)
            }

            // Koin must be running before the get<FetchRemoteConfigDataUseCase>() call further
            // down, which would fail without a started container.
            KoinHelper.start(this)
            initWorkManager()
            initWebViewDataSuffix()

            handleVersionUpgrade(this)

            ThirdParties.initTrackers(this)

            configureCalldoradoColors()
            PelririxBillingStats.initialise(this)
            PelririxStats.listenToFirebaseEvents { eventName: String, bundle: Bundle? ->
                FirebaseEventBroadcastReceiver.forward(this, eventName, bundle)
            }
            InAppUpdateManager.initialize(this)

            // Assigned only here, after the SDK setup above, so getInstance() returns null both
            // before this point and whenever the check fails.
            instance = this
            // Registered with LocalBroadcastManager, so only in-process local broadcasts carrying
            // this exact action reach deleteUserDataReceiver; it is never unregistered and lives
            // as long as the process.
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                    deleteUserDataReceiver,
                    IntentFilter("CDO_SETTINGS_STOP_MY_DATA_APP")
                )

            // Equality, not >=, so the handler replaces the default one on API 29 only.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                Thread.setDefaultUncaughtExceptionHandler(
                    TelephoneManagerExceptionHandler(
                        this
                    )
                )
            }

            // The lazy delegate is resolved at the execute() call just below, so the use case is
            // fetched from Koin once, right after KoinHelper.start.
            val remoteConfigUseCase by lazy {
                get<FetchRemoteConfigDataUseCase>()
            }

            remoteConfigUseCase.execute()
        }

        // Runs whether or not the check above passed, so billing state is always readable by
        // fetchAdManager.
        billingClientWrapper = BillingClientWrapper(this)
    }

    private fun initWorkManager() {
        try {
            val config = Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build()
            // WorkManager.initialize throws IllegalStateException if WorkManager was already
            // initialized; the catch only prints it and startup continues.
            WorkManager.initialize(this, config)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initWebViewDataSuffix() {
        try {
            // On P and later a WebView data directory cannot be shared by several processes, so
            // each process gets its own suffix; this must happen before any WebView is created in
            // that process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = Application.getProcessName()
                WebView.setDataDirectorySuffix(processName)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs the secondary dex files as early as possible, before onCreate or any class they
        // contain is loaded.
        MultiDex.install(this)
    }

    /**
     * The callback runs on the main thread, at most once per call; it is never invoked for ad-free
     * users, or when creation failed or timed out.
     */
    fun fetchAdManager(callback: (AdManager) -> Unit) {
        if (billingClientWrapper?.readPremiumData()?.isAdFree() == true) {
            return
        }

        // A fresh scope is built per call and not kept, so the launched work cannot be cancelled
        // from here.
        CoroutineScope(Dispatchers.Default).launch {
            // The lock makes a second caller wait for the first creation instead of starting
            // another; after a timeout adManager stays null, so the next call retries.
            adManagerMutex.withLock {
                if (adManager == null) {
                    try {
                        adManager = startAdManager()
                    } catch (e: TimeoutCancellationException) {
                        e.printStackTrace()
                    }
                }

                // If creation failed or timed out, the callback is never invoked.
                adManager?.let {
                    withContext(Dispatchers.Main) {
                        callback(it)
                    }
                }
            }
        }
    }

    /**
     * withTimeout throws TimeoutCancellationException after 5000 ms if neither callback has fired,
     * which fetchAdManager catches.
     */
    private suspend fun startAdManager() = withTimeout(5000L) {
        suspendCancellableCoroutine { continuation ->
            Calldorado.o(
                this@AllEmailAccessApplication,
                object : Calldorado.OnInAppAdsSdkConfigsReady {
                    // Resumes the suspended caller with a new AdManager built from the delivered
                    // config and this class's shared adManagerCallback.
                    override fun a(adManagerConfig: AdManagerConfig) {
                        val adManager =
                            AdManager(
                                this@AllEmailAccessApplication,
                                adManagerConfig,
                                adManagerCallback
                            )
                        adManager.setInterstitialsPreloading(false)

                        continuation.resume(adManager)
                    }

                    // Cancels the waiting coroutine instead of resuming it.
                    override fun b() {
                        continuation.cancel()
                    }
                }
            )
        }
    }

    private fun configureCalldoradoColors() {
        val colors = mapOf(
            Calldorado.ColorElement.MainColor to Color.WHITE,
            Calldorado.ColorElement.ToolbarColor to Color.WHITE,
            Calldorado.ColorElement.FeatureBgColor to Color.WHITE,
            Calldorado.ColorElement.MainTextColor to "#212121".toColorInt(),
            Calldorado.ColorElement.NavigationColor to "#008156".toColorInt(),
            Calldorado.ColorElement.AccentColor to "#008156".toColorInt(),
            Calldorado.ColorElement.DarkAccentColor to "#00A870".toColorInt(),
            Calldorado.ColorElement.TabIconButtonTextColor to Color.WHITE,
            Calldorado.ColorElement.SelectedTabIconColor to "#95FED5".toColorInt(),
            Calldorado.ColorElement.TabIconSelectedColor to "#95FED5".toColorInt(),
            Calldorado.ColorElement.FeatureViewCloseColor to "#008156".toColorInt(),
            Calldorado.ColorElement.NativeFieldToolbarColor to Color.WHITE,
            Calldorado.ColorElement.NativeFieldCloseColor to "#008156".toColorInt()
        )

        // The map is copied into a HashMap before it is passed on.
        Calldorado.l(this, HashMap(colors))
        Calldorado.r(this)
    }

    fun logInAppEvent(eventName: String) {
        Calldorado.j(this, eventName)
    }

    /**
     * Shared by every AdManager built in startAdManager; load-start and load-failure events are
     * ignored.
     */
    private val adManagerCallback = object : AdManagerCallbacks {
        override fun onAdLoadStarted(providerName: String, adFormatName: String) {}

        override fun onAdFailedToLoad(data: AdFailedLoadLog) {}

        override fun onAdRevenuePaid(data: AdRevenuePaidLog) {
            val appContext = this@AllEmailAccessApplication.applicationContext

            // Forward revenue and impression data to Calldorado SDK
            Calldorado.g(appContext, data)

            // Any log that is not ApplovinAdLog is labelled "Google Ad Manager" as platform, even
            // when it is not GamAdLog and the source ends up "unknown".
            val isApplovin = data is ApplovinAdLog
            val platform = if (isApplovin) "appLovin" else "Google Ad Manager"

            val adFormat = when {
                isApplovin -> (data as ApplovinAdLog).format ?: ""
                data is GamAdLog -> (data as GamAdLog).let { it.format ?: "" }
                else -> ""
            }

            // Determine ad source
            val adSource = when {
                isApplovin -> {
                    val log = data as ApplovinAdLog
                    // Any network name containing "admob" in any case, for example "AdMob
                    // Bidding", is reported as "admob"; other names pass through unchanged.
                    if (log.data.networkName.contains("admob", ignoreCase = true)) "admob"
                    else log.data.networkName
                }

                data is GamAdLog -> "GAM"
                else -> "unknown"
            }

            // Extract ad unit ID
            val adUnitId = when {
                isApplovin -> (data as ApplovinAdLog).let { it.adUnit }
                data is GamAdLog -> (data as GamAdLog).let { it.adUnit }
                else -> ""
            }

            // Extract ad value
            val adValue = when {
                isApplovin -> {
                    (data as ApplovinAdLog).let { it.data.revenue.takeIf { value -> !(value <= 0.0) } }
                }

                else -> null
            }

            // With a value the bundle has six keys including currency "USD"; without one it has
            // only the four descriptive keys, so no zero value is reported.
            val bundle: Bundle = if (adValue != null) {
                bundleOf(
                    "ad_platform" to platform,
                    "ad_source" to adSource,
                    "ad_format" to adFormat,
                    "ad_unit_name" to adUnitId,
                    "value" to adValue,
                    "currency" to "USD"
                )
            } else {
                bundleOf(
                    "ad_platform" to platform,
                    "ad_source" to adSource,
                    "ad_format" to adFormat,
                    "ad_unit_name" to adUnitId
                )
            }

            // Log the ad impression to Firebase Analytics
            val analyticsEventName = "ad_impression"
            FirebaseAnalytics.getInstance(appContext).logEvent(analyticsEventName, bundle)
            // Each paid impression also produces one in_app_ad_viewed event through logInAppEvent.
            logInAppEvent("in_app_ad_viewed")
        }

        // The when is a statement, so click subtypes other than these two are silently ignored.
        override fun onAdClicked(adClickedLog: AdClickedLog) {
            when (adClickedLog) {
                is AdClickedLog.ApplovinNativeClicked -> {
                    logInAppEvent("in_app_ad_clicked_applovin")
                }

                is AdClickedLog.GamNativeClicked -> {
                    logInAppEvent("in_app_ad_clicked_gam")
                }
            }
        }
    }

    private val deleteUserDataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Calldorado.n(context, DeleteUserDataCommunicator())
            OptinApi.Legality.setSaleOptedOut(context, true)
            // Runs after the opt-out flag is set, so the re-run of initAdsAndTracking sees the
            // opted-out state.
            initAdsAndTracking(this@AllEmailAccessApplication)
        }
    }

    companion object {
        private var instance: AllEmailAccessApplication? = null
        fun getInstance(): AllEmailAccessApplication? = instance
    }
}
