/*
 * Connects four data-partner SDKs (OpenSignal through WelneVoSdk, Elnezo, CellRebel, and Outlogic
 * through DailyInitAppData) to the app. It initialises them, starts or stops each one's tracking,
 * reports daily event names, and deletes their user data in a callback chain. Every start and
 * stats path goes through checkConditions. That check combines a per-provider remote-config flag
 * with the OptinApi CCPA and sale-opt-out state. Callers run initTrackers before startTracking,
 * and startTracking re-applies the current conditions on each call.
 */
package info.myapp.allemailaccess.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.calldorado.lookup.DailyInitAppData
import com.calldorado.lookup.FontColorConstant
import com.calldorado.lookup.MessageDeliveryReport
import com.calldorado.optin.OptinApi
import com.calldorado.optin.ThirdPartyConstants
import com.cellrebel.sdk.workers.TrackingManager
import com.welnevo.sdk.data.rtbf.OnForgetResettableIdListener
import com.welnevo.sdk.domain.WelneVoSdk
import com.elnezo.cuebiqsdk.ElnezoSDK
import info.myapp.allemailaccess.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ThirdParties : IThirdParties {

    // DAU stats events
    private const val DAU_OS_LOCATION = "dau_os_location"
    private const val DAU_OS_CONSENT = "dau_os_consent"
    private const val DAU_CU_LOCATION = "dau_cu_location"
    private const val DAU_CU_CONSENT = "dau_cu_consent"
    private const val DAU_CELL_REBEL_LOCATION = "dau_cellrebel_location"
    private const val DAU_CELL_REBEL_CONSENT = "dau_cellrebel_consent"
    private const val DAU_OUTLOGIC_LOCATION = "dau_outlogic_location"
    private const val DAU_OUTLOGIC_CONSENT = "dau_outlogic_consent"
    private const val DAU_OS_INIT = "daily_init_data_partner_os"
    private const val DAU_CU_INIT = "daily_init_data_partner_cu"
    private const val DAU_OUTLOGIC_INIT = "daily_init_data_partner_outlogic"
    private const val DAU_CELL_REBEL_INIT = "daily_init_data_partner_cellrebel"

    private const val DATA_PARTNER_VERSION = "data_partner_version"
    private const val DAILY_INIT_DATA = "daily_init_app_data"

    private const val OUTLOGIC_NO_RECORD = 0
    private const val OUTLOGIC_NON_CONSENT = 1
    private const val OUTLOGIC_CONSENT = 2
    private const val OUTLOGIC_DELETE = 3
    private const val OUTLOGIC_GDPR_JURISDICTION = 2
    private const val OUTLOGIC_CCPA_CPRA_JURISDICTION = 3

    private val TAG = ThirdParties::class.java.simpleName

    /**
     * The listener-object overload passes deleteSuccessful as a method reference to the lambda
     * overload, so both run the same deletion chain and report the same combined flag.
     */
    override fun deleteUserData(context: Context, listener: DeleteDataListener) =
        deleteUserData(context, listener::deleteSuccessful)

    /**
     * Returns true only when the provider's remote config is enabled, CCPA applies, and the user
     * has not opted out of sale. For example, enabled with ccpa true and saleOptedOut true gives
     * false. A disabled config returns false without reading the legality state. The inner return
     * exits the function directly.
     */
    private fun checkConditions(context: Context, thirdPartyProvider: ThirdPartyConstants.Providers): Boolean {
        return if (FirebaseRemoteConfigsDatapartners.getConfig(thirdPartyProvider).enabled) {
            val ccpa = OptinApi.Legality.isCcpaApplicable(context)
            val saleOptedOut = OptinApi.Legality.isSaleOptedOut(context)
            return ccpa && !saleOptedOut
        } else
            false
    }

    /**
     * Logs CellRebel's clearUserData outcome and passes the same success flag on to the next step
     * of the deletion chain.
     */
    private fun deleteCellRebelData(context: Context, listener: (Boolean) -> Unit) {
        TrackingManager.clearUserData(context) { success ->
            if (success) {
                Log.d(TAG, "CellRebel tracking: Data deleted")
            } else {
                Log.d(TAG, "CellRebel tracking: Failed to delete data")
            }
            listener(success)
        }
    }

    private fun deleteElnezoData(context: Context) {
        // Clearing Elnezo data withdraws consent through the SDK and reports no result, so this
        // always logs success.
        ElnezoSDK.userUpdatedConsentGranting(false, ElnezoSDK.RegulationConsentFlow.SETTINGS, context.resources.getString(R.string.app_name))
        Log.d(TAG, "Elnezo tracking: Data deleted")
    }

    private fun deleteOpenSignalData(context: Context, listener: (Boolean) -> Unit) {
        // The outcome arrives only through the OnForgetResettableIdListener callback, and listener
        // receives exactly the result it carries.
        WelneVoSdk.e(context, object : OnForgetResettableIdListener {
            override fun onForgetResettableId(result: Boolean) {
                if (result) {
                    Log.d(TAG, "OpenSignal tracking: Data deleted")
                } else {
                    Log.d(TAG, "OpenSignal tracking: Failed to delete data")
                }
                listener(result)
            }
        })
    }

    /**
     * await suspends, so the call runs in a GlobalScope coroutine on the IO dispatcher. The result
     * type selects the outcome: MessageDeliveryReport maps to false and FontColorConstant maps to
     * true. The listener is then posted to the main dispatcher, so the rest of the deletion chain
     * and the caller's listener run on the main thread.
     */
    private fun deleteOutlogicData(context: Context, listener: (Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            when (DailyInitAppData.distractedDriving(context, 1, listOf(2, 3)).await()) {
                is MessageDeliveryReport -> {
                    Log.d(TAG, "Outlogic tracking: Failed to delete data")
                    CoroutineScope(Dispatchers.Main).launch {
                        listener(false)
                    }
                }
                is FontColorConstant -> {
                    Log.d(TAG, "Outlogic tracking: Data deleted")
                    CoroutineScope(Dispatchers.Main).launch {
                        listener(true)
                    }
                }
            }
        }
    }

    /**
     * The three deletions run one after another, each starting only once the previous callback
     * fires, so a callback that never arrives stops the chain and the listener is never called.
     * The Elnezo step reports no result, so it does not affect the combined value, which is true
     * only if all three reported success.
     */
    override fun deleteUserData(context: Context, listener: (Boolean) -> Unit) {
        // Runs in the order OpenSignal, CellRebel, Outlogic, then Elnezo. For example, results
        // true, false and true give listener(false), even though the Elnezo step still runs.
        deleteOpenSignalData(context) { openSignalDeleted ->
            deleteCellRebelData(context) { cellRebelDeleted ->
                deleteOutlogicData(context) { outlogicDeleted ->
                    deleteElnezoData(context)
                    listener(openSignalDeleted && cellRebelDeleted && outlogicDeleted)
                }
            }
        }
    }

    /**
     * No consent or config check happens here; every SDK is initialised. Whether tracking actually
     * runs is decided afterwards by checkConditions inside startTracking.
     */
    override fun initTrackers(context: Context) {
        WelneVoSdk.b(context, "wUU4K7JEq0aqhoxor4+Y1k4drV9ILEESzeAUOf817Xb7lX7jGz91aogSEMy+gyKUhGXc2DU8wlArozyNvnvfgb1MKe52725yVcn+2s5rQUzcUJga96J5CD1Ia0rm4pdMI6jqQUNs4BqHwUa+WNlHSf8Scryw5jPJDIhMCCjKAbq3cUS8O+GXQg+SZox+cuXIN1VLiPRMULWHTkhCKJkf2OjJhwvW5A3o9VzMRYrMMNiTtyU4i/wCrvn6ypSwxmmi6AiPAmpi8FAMZD6SndmCwHBe3reItFPp6ZRSv3+SWc0X9BjgrwdYLNtzzkElBYQ504OGGTRDpQiFObxyqzcHxLwVoMWb80hudw33uikv4dJ4FS0VegEijvzM84Zts8j7/lHf+1uJn4aLky2yagZl/rUmVjuVN6uJLDF7iJprM2ZgAZuKCxla9e0BelhVJuheoFTSQex1Ex5TyPfS9qDNrjLc3Ss4qZ4lF/407ze/1omejndF6d5Bo6x0F0WaIDTcCYIuRJ9vxt/5BRn/xv4xCZ0ebSV3k4Ksqi+HyNYhh4biHtqKcRS0PKj6caStfk1S7HHc9sK5hlHJ+FUV2h6KtoHvvGAcrAlS8ebsRwNa4gs=")
        ElnezoInitClass.initElnezo(context)
        TrackingManager.init(context, "YOUR_CELLREBEL_CLIENT_KEY")
    }

    private fun sendStatsForCellRebel(context: Context) {
        sendStatsForDataProvider(
            context,
            ThirdPartyConstants.Providers.CELLREBEL,
            DAU_CELL_REBEL_INIT,
            DAU_CELL_REBEL_LOCATION,
            DAU_CELL_REBEL_CONSENT
        )
    }

    private fun sendStatsForElnezo(context: Context) {
        sendStatsForDataProvider(
            context,
            ThirdPartyConstants.Providers.ELNEZO,
            DAU_CU_INIT,
            DAU_CU_LOCATION,
            DAU_CU_CONSENT
        )
    }

    /**
     * Nothing is passed when checkConditions fails. Otherwise dailyInit is always passed.
     * dauLocation is added only if ACCESS_COARSE_LOCATION is granted, and dauConsent only if
     * OptinApi reports consent. For example, with the gate open, location denied and consent
     * given, two names go out: dailyInit and dauConsent.
     */
    private fun sendStatsForDataProvider(
        context: Context,
        provider: ThirdPartyConstants.Providers,
        dailyInit:String,
        dauLocation: String,
        dauConsent: String,
    ) {
            if (checkConditions(context, provider)) {
                Log.d(TAG, "Sending ${provider.name} DAU")
                com.calldorado.Calldorado.j(context, dailyInit)
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    com.calldorado.Calldorado.j(context, dauLocation)
                }
                if (OptinApi.Legality.isConsentGiven(context)) {
                    com.calldorado.Calldorado.j(context, dauConsent)
                }
            }

    }

    private fun sendStatsForOpenSignal(context: Context) {
    sendStatsForDataProvider(

        context,
        ThirdPartyConstants.Providers.OPEN_SIGNAL,
        DAU_OS_INIT,
        DAU_OS_LOCATION,
        DAU_OS_CONSENT
    )

    }

    private fun sentStatsForOutlogic(context: Context) {
        sendStatsForDataProvider(
            context,
            ThirdPartyConstants.Providers.OUTLOGIC,
            DAU_OUTLOGIC_INIT,
            DAU_OUTLOGIC_LOCATION,
            DAU_OUTLOGIC_CONSENT
        )
    }

    /**
     * DAILY_INIT_DATA is passed on every call with no gate. After that, each provider applies its
     * own conditions, in the order OpenSignal, Elnezo, CellRebel, Outlogic.
     */
    override fun sendStats(context: Context) {
            com.calldorado.Calldorado.j(context, DAILY_INIT_DATA)
            sendStatsForOpenSignal(context)
            sendStatsForElnezo(context)
            sendStatsForCellRebel(context)
            sentStatsForOutlogic(context)
    }

    /**
     * Each start helper chooses between starting and stopping on its own. A provider whose config
     * or opt-out state has changed therefore switches over on the next call. The DAU alarm is
     * registered regardless of those outcomes.
     */
    override fun startTracking(context: Context) {
        startOpenSignalTracking(context)
        startElnezoTracking(context)
        startCellRebelTracking(context)
        startOutlogicTracking(context)
        DAUAlarmManagerHelper.registerAlarm(context)
    }

    /**
     * The CellRebel start result is only logged; no caller is told whether it succeeded.
     */
    private fun startCellRebelTracking(context: Context) {
        Log.d(TAG, "CellRebel tracking: version = 1.9.44-rc1")
        val check = checkConditions(context, ThirdPartyConstants.Providers.CELLREBEL)
        Log.d(TAG, "CellRebel tracking: conditions accepted = $check")
        if (check) {
            TrackingManager.startTracking(context) { isStartSuccessful ->
                if (isStartSuccessful) {
                    Log.d(TAG, "CellRebel tracking: Started")
                } else {
                    Log.d(TAG, "CellRebel tracking: Failed to start")
                }
            }
        } else
        {
            // When the conditions fail, tracking is actively stopped rather than left in whatever
            // state it had before.
            Log.d(TAG, "CellRebel tracking: Stopped")
            stopCellRebelTracking(context)
        }
    }

    /**
     * Public and accepts a nullable Context, which is passed straight to
     * TrackingManager.stopTracking.
     */
    fun stopCellRebelTracking(context: Context?) {
        TrackingManager.stopTracking(context)
    }

    private fun startElnezoTracking(context: Context) {
        Log.d(TAG, "Elnezo tracking: version = 7.0.14")
        val check = checkConditions(context, ThirdPartyConstants.Providers.ELNEZO)
        Log.d(TAG, "Elnezo tracking: conditions accepted = $check")
        // The Elnezo collection flag is set on every call to the check result, so there is no
        // separate stop path as with the other providers.
        ElnezoSDK.setDataCollectionEnabled(check)
        // Runs after the collection flag is set, so the Elnezo update sees the new value.
        ElnezoInitClass.updateElnezo(context)
        if (check)
            Log.d(TAG, "Elnezo tracking: Started")
        else
            Log.d(TAG, "Elnezo tracking: stopped")
    }

    private fun startOpenSignalTracking(context: Context) {
        Log.d(TAG, "WelneVo running: ${WelneVoSdk.c(context)}")
        Log.d(TAG, "OpenSignal tracking: version = 86.5.1")
        val check = checkConditions(context, ThirdPartyConstants.Providers.OPEN_SIGNAL)
        Log.d(TAG, "OpenSignal tracking: conditions accepted = $check")
        // One branch runs on every call, so OpenSignal follows the current conditions each time
        // startTracking runs.
        if (check) {
            WelneVoSdk.f(context)
            Log.d(TAG, "OpenSignal tracking: Started")
        } else {
            WelneVoSdk.g(context)
            Log.d(TAG, "OpenSignal tracking: Stopped")
        }
    }

    /**
     * The conditions are read before the version log, and both outcomes run in a fresh
     * CoroutineScope on the Default dispatcher. Nothing tracks or cancels these scopes, and no
     * result reaches the caller beyond a log line.
     */
    private fun startOutlogicTracking(context: Context) {
   val check = checkConditions(context, ThirdPartyConstants.Providers.OUTLOGIC)
        Log.d(TAG, "Outlogic tracking: version = 230.6.0.4")
        if (check)
        {
            // checkConditions has just required isSaleOptedOut to be false, so dataSell is true
            // here and 2 is passed, unless the opt-out state changes between the two reads.
            val dataSell = !OptinApi.Legality.isSaleOptedOut(context)
            CoroutineScope(Dispatchers.Default).launch {

            // The ids passed are the 17 integers from 1 to 17 inclusive.
            val listIds = (1..17).toList()

            // As in deleteOutlogicData, the result type decides the log line:
            // MessageDeliveryReport is a failure and FontColorConstant is a start.
            when (DailyInitAppData.distractedDriving(context, if (dataSell) 2 else 1, listIds).await())
            {
                is MessageDeliveryReport -> Log.d(TAG, "Outlogic tracking: Failed to start")
                is FontColorConstant -> Log.d(TAG, "Outlogic tracking: Started")
            }
        }
        }
        else
        {
            // The stop path awaits concealmentCipher only to finish the call. Its result is
            // ignored and no callback follows.
            CoroutineScope(Dispatchers.Default).launch {
                Log.d(TAG, "Outlogic tracking: Stopped")
                DailyInitAppData.concealmentCipher(context).await()
            }
        }
    }
}
