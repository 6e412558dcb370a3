/*
 * Collects analytics helpers in one singleton: it builds Event records, stores them through a
 * single Room database, starts the config and stats network requests, and tracks daily-active, ad,
 * revenue, subscription and purchase data. Most methods share two pieces of state: localPrefs,
 * which prefs(context) must create before makeEvent, the revenue and DAU builders or
 * generateConfigRequest run, and dbInstance, which every database call reaches through getDb.
 * Request methods check and set the dispatch flags in ConfigRequestState so that only one config
 * and one stats request start at a time. initRequests resets those flags and then chains referrer,
 * advertiser id and config request before scheduling periodic work. Slow work is launched on
 * Dispatchers.IO in new coroutine scopes, so callers do not wait for it.
 */
package com.pelririx.android.stats

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import com.pelririx.android.stats.events.Event
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.events.IapEvent
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.events.SubEvent
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.StatsLogger
import com.pelririx.android.stats.logging.loge
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.storage.StatsDatabase
import currency.ValidCurrencies
import dau.DauObserver
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.net.ConfigRequest
import app.net.ConfigRequestState
import app.net.HttpResponse
import app.net.NetworkUtils
import org.json.JSONObject
import referrer.InstallReferrerFetcher
import storage.StatsPrefs
import stats.tasks.cleanUpCanceledPurchases
import tasks.CdoPrefsListener
import tasks.ConfigResponseHandler
import stats.tasks.EventBatchInserter
import tasks.ExtractCanceledPurchases
import tasks.FetchAdvertiserId
import tasks.InsertDauEvent
import tasks.InsertIapEvent
import tasks.RecordSubEvent
import tasks.SendStatsRequest
import work.ConfigWorkScheduler
import work.StatsWorkScheduler

object StatsUtils {
    const val TAG = "StatsUtils"

    /**
     * Thrown by every builder that needs localPrefs, when prefs(context) has not yet created it.
     */
    private const val MESSAGE_ERROR_INIT_FIRST =
        "Please initialize QuickStats first by calling Quickstats.initialise()"

    /**
     * Shared preferences wrapper set lazily by prefs(context); reading it directly before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var localPrefs: StatsPrefs

    const val BILLING_SDK_VERSION_KEY = "billing-sdk"
    const val BILLING_SDK_COUNTRY_KEY = "gp-country"
    val BILLING_SDK_VERSION = "1.2.1.219-SNAPSHOT".replace("-SNAPSHOT", "")
    const val BILLING_SDK_JSON_KEY = "purchase-update"
    const val PURCHASES_KEYWORD = "purchase"
    const val PRODUCT_KEYWORD = "details"

    /**
     * Guards the lazy creation in getDb so that concurrent first calls build a single database.
     */
    private val dbMutex = Mutex()
    private var dbInstance: StatsDatabase? = null

    @Throws(Exception::class)
    fun serverHandshakeComplete(): Boolean {
        // Counts as complete once a non-blank config GUID has been saved to localPrefs.
        if (!::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }
        return localPrefs.getCfgGuid().isNotBlank()
    }

    fun prefs(context: Context): StatsPrefs {
        // Creates the wrapper on first use only; later calls return the same instance and ignore
        // their context.
        if (!::localPrefs.isInitialized) {
            localPrefs = StatsPrefs(context)
        }
        return localPrefs
    }

    fun processSubEvent(context: Context, orderId: String?) {
        if (orderId.isNullOrBlank()) return

        val subEvent = makeSubEventFromOrderId(orderId)
        // Nothing is recorded for a plain order id without a "..N" suffix, because its renewCount
        // comes back as 0.
        if (subEvent.orderId.isBlank() || subEvent.renewCount == 0) return

        CoroutineScope(Dispatchers.IO).launch {
            RecordSubEvent(context, subEvent)()
        }
    }

    /**
     * Splits a renewal order id into base id and renewal number plus one. The greedy first group
     * keeps everything up to the last "..", so "ABC-1..3" gives orderId "ABC-1" and renewCount 4,
     * and "A..1..2" gives "A..1" and 3. An id without a numeric "..N" tail is returned unchanged
     * with renewCount 0.
     */
    fun makeSubEventFromOrderId(orderId: String): SubEvent {
        var newOrderId: String
        var renewCount: Int
        val regex = Regex("^(.*)\\.\\.(\\d+)$")
        val matchResult = regex.find(orderId)
        if (matchResult != null) {
            newOrderId = matchResult.groupValues[1]
            renewCount = matchResult.groupValues[2].toInt()
            renewCount++
        } else {
            newOrderId = orderId
            renewCount = 0
        }
        return SubEvent(
            orderId = newOrderId,
            renewCount = renewCount
        )
    }

    /**
     * Removes all key value pairs from a map that have a null key
     *
     * @return: a new map without any null keys
     */
    fun removeNullKeyEntriesFromMap(optionalParams: Map<String, Any?>): Map<String, Any?> {
        val mutableMap = optionalParams.toMutableMap()
        val iterator = mutableMap.keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (key == null) {
                iterator.remove()
                loge { "Removed key value pair with a null key from optional param map" }
            }
        }
        return mutableMap
    }

    /**
     * Throws when localPrefs is not set. Before the handshake, cgid may be blank. Optional params
     * are serialized with JSONObject into a JSON string; a null map leaves optionalParams at the
     * Event default.
     */
    fun makeEvent(eventName: InternalEventKey, optionalParams: Map<String, Any?>?): Event {
        if (!::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }
        val event = Event(
            name = eventName,
            eventId = UUID.randomUUID().toString(),
            time = System.currentTimeMillis(),
            cgid = localPrefs.getCfgGuid()
        )
        if (optionalParams != null) {
            // The safe cast to Map<*, *> is needed because JSONObject takes a raw map.
            val paramsMap = removeNullKeyEntriesFromMap(optionalParams) as? Map<*, *>
            val paramsJson = paramsMap?.let { JSONObject(it) }
            if (paramsJson != null) {
                event.optionalParams = paramsJson.toString()
            }
        }
        return event
    }

    /**
     * Creates a custom revenue event without an amount
     *
     * @param eventName: The name of the event to be made
     * @return: A custom revenue event
     */
    @Throws(Exception::class)
    fun makeCustomRevenueEvent(eventName: String): Event {
        if (!::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }
        // JSONObject.quote escapes and wraps the name, so a name with quotes still yields valid
        // JSON.
        val customRevenueOptional = "{\"revenue_stream_id\":${JSONObject.quote(eventName)}}"
        val customRevenueEvent = Event(
            name = InternalEventKey.CUSTOM_REVENUE,
            eventId = UUID.randomUUID().toString(),
            time = System.currentTimeMillis(),
            cgid = localPrefs.getCfgGuid(),
            optionalParams = customRevenueOptional
        )
        return customRevenueEvent
    }

    /**
     * Creates a custom revenue event with an amount and currency
     *
     * @param eventName: The name of the event to be made
     * @return: A custom revenue event
     */
    @Throws(Exception::class)
    fun makeCustomRevenueEvent(eventName: String, eventValue: Double, eventCurrency: String): Event {
        if (!::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }
        // eventValue is written through Double's toString, so 4.99 becomes "value": 4.99 without
        // quotes. The currency is quoted like the name.
        val customRevenueOptional =
            "{\"revenue_stream_id\":${JSONObject.quote(eventName)}, \"value\": $eventValue, \"currency\": ${JSONObject.quote(eventCurrency)}}"
        val customRevenueEvent = Event(
            name = InternalEventKey.CUSTOM_REVENUE,
            eventId = UUID.randomUUID().toString(),
            time = System.currentTimeMillis(),
            cgid = localPrefs.getCfgGuid(),
            optionalParams = customRevenueOptional
        )
        return customRevenueEvent
    }

    /**
     * Reads the stored count, adds one, saves it and returns the new value, for example 4 stored
     * becomes 5. The same pattern is used for clicks and custom revenue below.
     */
    fun onAdViewed(context: Context): Long {
        return prefs(context).let {
            val adViewCount = it.adViewCount() + 1
            it.setAdViewCount(adViewCount)
            adViewCount
        }
    }

    fun onAdClicked(context: Context): Long {
        return prefs(context).let {
            val adClickCount = it.adClickCount() + 1
            it.setAdClickCount(adClickCount)
            adClickCount
        }
    }

    fun onCustomRevenueOccurred(context: Context): Long {
        return prefs(context).let {
            val customRevenueOccurrences = it.customRevenueOccurrences() + 1
            it.setCustomRevenueOccurrences(customRevenueOccurrences)
            customRevenueOccurrences
        }
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(String). Any
     * reflection failure is logged and treated as false. An unset property comes back empty, and
     * only "true" in any letter case yields true.
     */
    fun getSystemDebugProperty(key: String): Boolean {
        var enabledProperty: String? = null
        try {
            val systemPropertyKlass = Class.forName("android.os.SystemProperties")
            enabledProperty = systemPropertyKlass
                .getMethod("get", *arrayOf<Class<*>>(String::class.java))
                .invoke(null, key) as String?
        } catch (e: Exception) {
            loge(e) { e.message ?: "getSystemStatsDebugProperty: exception" }
        }

        return enabledProperty?.toBoolean() ?: false
    }

    fun sendConfigRequest(
        context: Context,
        referral: String? = null,
        advertisementId: String? = null
    ) {
        // The flag is set in generateConfigRequest and cleared in initRequests; while it is set,
        // further calls return at once.
        if (ConfigRequestState.configDispatching) {
            logd { "sendConfigRequest: currently dispatching. Wait until next round" }
            return
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            logd { "sendConfigRequest: requesting config" }
            generateConfigRequest(context, referral, advertisementId)
        } else {
            logd { "sendConfigRequest: could not request config, no internet connection" }
        }
    }

    private fun generateConfigRequest(
        context: Context,
        referral: String? = null,
        advertisementId: String? = null
    ) {
        // The flag is raised before the request is built, so a second call made during this one is
        // turned away.
        ConfigRequestState.configDispatching = true
        val localPrefs = StatsUtils.localPrefs
        // The first-config flag is committed synchronously before the Firebase event is sent. That
        // way the event fires once per stored preferences, even if the process dies right after.
        if (!localPrefs.sharedPreferences.getBoolean(
                FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED,
                false
            )
        ) {
            localPrefs.sharedPreferences.edit().putBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED, true)
                .commit()
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED)
        }
        ConfigRequest().apply {
            // The staging endpoint is picked only when the debug system property reads true.
            url = if (getSystemDebugProperty("debug.com.pelririx.android.config.staging.endpoint")) {
                "https://staging-traffic.stats.example/config"
            } else {
                "https://traffic.stats.example/config"
            }
            setBody(
                ConfigRequestState.buildRequestBody(
                    context,
                    referral,
                    advertisementId
                ).toString()
            )
            headers.apply {
                put("Content-Type", "application/json")
            }

            sendRequest(
                ConfigResponseHandler(context)
            )
        }
    }

    /**
     * Unlike sendConfigRequest, this returns silently when no network is available, and the flag
     * stays unset.
     */
    fun sendStatsRequest(context: Context) {
        if (ConfigRequestState.statsDispatching) {
            logd { "sendStatsRequest: currently dispatching. Wait until next round" }
            return
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            generateStatsRequest(context)
        }
    }

    private fun generateStatsRequest(context: Context) {
        // The flag is set before the coroutine launches, so a call that arrives before
        // SendStatsRequest starts is still rejected.
        ConfigRequestState.statsDispatching = true
        CoroutineScope(Dispatchers.IO).launch {
            SendStatsRequest(context)()
        }
    }

    fun getAdvertiserId(context: Context, onCompleteListener: (adId: String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            FetchAdvertiserId(context, onCompleteListener)()
        }
    }

    fun initRequests(context: Context) {
        // Both flags are reset first because they are process-wide, and any stale true value would
        // block every later request.
        ConfigRequestState.configDispatching = false
        ConfigRequestState.statsDispatching = false

        // The config request waits for the install referrer and then for the advertiser id, so it
        // carries both values, either of which may be null.
        InstallReferrerFetcher().fetchReferrer(context) { referrer ->
            getAdvertiserId(context) { advertisementId ->
                sendConfigRequest(context, referrer, advertisementId)
            }
        }

        // The periodic config and stats work and the DAU observer are registered right away,
        // without waiting for the referrer chain.
        scheduleConfigRequest(context)
        scheduleStatsRequest(context)
        registerDau(context)
    }

    private fun scheduleConfigRequest(context: Context) {
        ConfigWorkScheduler.schedule(context)
    }

    private fun scheduleStatsRequest(context: Context) {
        StatsWorkScheduler.schedule(context)
    }

    fun registerDau(context: Context) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(DauObserver(context))
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun enableFileWriting(context: Context, enabled: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatsLogger.enableFileWriting(context, enabled)
        }
    }

    /**
     * Builds the database once under dbMutex with the application context, so an activity context
     * is not held. Because of fallbackToDestructiveMigration, a schema version change with no
     * migration drops the stored events and subscriptions.
     */
    suspend fun getDb(context: Context): StatsDatabase = dbMutex.withLock {
        if (dbInstance == null) {
            dbInstance = Room.databaseBuilder(
                context.applicationContext,
                StatsDatabase::class.java,
                "quickstats-db"
            ).fallbackToDestructiveMigration().build()
        }

        dbInstance!!
    }

    /**
     * Suspends on the DAO insert and logs only after it returns.
     */
    suspend fun insertEvent(context: Context, event: Event) {
        getDb(context).eventDao().insert(event)
        logd { "insertEvent: $event" }
        logd { "dispatchedInternalEvent: ${event.name.printableName}" }
    }

    suspend fun insertEvents(context: Context, events: List<Event>) {
        getDb(context).eventDao().insert(*events.toTypedArray())
    }

    fun getApplicationId(context: Context): String {
        return context.applicationContext.packageName
    }

    fun getAndroidModelManufacturer(): String {
        return "model=" + Build.MODEL.trim() + ",manufacturer=" + Build.MANUFACTURER.trim()
    }

    fun getAndroidVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * The network operator string is MCC followed by MNC, so "31026" gives 310 here and 26 in
     * getMnc. An empty operator yields 0, and a null TelephonyManager throws.
     */
    fun getMcc(context: Context): Int {
        val telephonyManager =
            ContextCompat.getSystemService(context, TelephonyManager::class.java)
        val networkOperator = telephonyManager!!.networkOperator
        val mcc: Int
        if (!TextUtils.isEmpty(networkOperator)) {
            mcc = Integer.valueOf(networkOperator.substring(0, 3))
        } else {
            mcc = 0
        }
        return mcc
    }

    fun getMnc(context: Context): Int {
        val telephonyManager =
            ContextCompat.getSystemService(context, TelephonyManager::class.java)
        val networkOperator = telephonyManager!!.networkOperator
        val mnc: Int
        if (!TextUtils.isEmpty(networkOperator)) {
            mnc = Integer.valueOf(networkOperator.substring(3))
        } else {
            mnc = 0
        }
        return mnc
    }

    /**
     * Returns true only when the manifest meta-data holds both string entries; a missing bundle
     * gives false.
     */
    fun isCdoPResent(context: Context): Boolean {
        val ai = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        val bundle = ai.metaData
        val appId: String? = bundle?.getString("com.calldorado.AppId")
        val accountID: String? = bundle?.getString("com.calldorado.AccountId")

        return appId != null && accountID != null
    }

    fun getVersionName(context: Context): String? {
        return try {
            val packageInfo: PackageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            loge(e) { e.message ?: "getVersionName: PackageManager.NameNotFoundException" }
            null
        }
    }

    fun getVersionCode(context: Context): Long {
        // Stays 0 when the package lookup fails.
        var versionCode: Long = 0

        try {
            val packageInfo: PackageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            // From API 28 the full long version code is read; older versions widen the int field.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.getLongVersionCode()
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            loge(e) { e.message ?: "getVersionCode: PackageManager.NameNotFoundException" }
        }

        return versionCode
    }

    /**
     * Uses the public API from Android P. On older versions it calls
     * ActivityThread.currentProcessName by reflection and returns null if that fails.
     */
    fun getProcessName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        try {
            @SuppressLint("PrivateApi")
            val activityThread = Class.forName("android.app.ActivityThread")
            val getProcessName = activityThread.getDeclaredMethod("currentProcessName")
            return getProcessName.invoke(null) as String?
        } catch (e: Exception) {
            loge(e) { e.message ?: "getProcessName: exception" }
        }
        return null
    }

    /**
     * Checks only the length, so any three characters such as "a1_" pass.
     */
    fun String.isThreeLetters(): Boolean {
        return this.length == 3
    }

    fun String.isWithin255CharLength(): Boolean {
        return this.length <= 255
    }

    fun String.isValidForm(): Boolean {
        // Accepts one or more ASCII letters, digits, underscores or hyphens. An empty string
        // fails.
        val regex = Regex("^[a-zA-Z0-9_-]+$")
        return regex.matches(this)
    }

    fun String.isValidCurrency(): Boolean {
        return ValidCurrencies.codes.contains(this)
    }

    /**
     * Steps one calendar day at a time from the start midnight while it is still before the end
     * midnight, so the result counts the day boundaries crossed. Start Monday 23:00 and end
     * Wednesday 08:00 give Monday and Tuesday, a size of 2; the same day gives 0.
     */
    private fun getDatesBetween(startDate: Date, endDate: Date): List<Date> {
        val dates = mutableListOf<Date>()

        val startCalendar = getCalendarWithoutTime(startDate)
        val endCalendar = getCalendarWithoutTime(endDate)

        while (startCalendar.before(endCalendar)) {
            dates.add(startCalendar.time)
            startCalendar.add(Calendar.DATE, 1)
        }
        return dates
    }

    private fun getCalendarWithoutTime(date: Date): Calendar {
        val calendar = GregorianCalendar()
        calendar.time = date
        // HOUR_OF_DAY is set after HOUR, so midnight is reached in both 12-hour and 24-hour
        // fields.
        calendar[Calendar.HOUR] = 0
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar
    }

    /**
     * Returns 1 when no DAU timestamp is stored yet, so the very first check records one real DAU.
     * Otherwise it returns the number of midnights since the stored time: 0 for today, 1 for
     * yesterday, 3 for three days ago. It reads localPrefs directly, so prefs(context) must have
     * run first.
     */
    private fun timeSinceLastDauInDays() : Int {
        val latestDauTimestamp = localPrefs.sharedPreferences.getLong("latest_dau_timestamp", -1L)

        if (latestDauTimestamp == -1L) {
            return 1
        }

        val startDate = Date(latestDauTimestamp)
        val endDate = Date(System.currentTimeMillis())

        return getDatesBetween(startDate, endDate).size
    }

    private fun setDauTimestamp() {
        localPrefs.saveDauTimestamp(System.currentTimeMillis())
    }

    private fun makeSyntheticDauEvent(time: Long): Event {
        if (!::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }
        // Optional params mark the event as synthetic, and its time is set by the caller rather
        // than taken from now.
        val dauOptional = JSONObject(mapOf("synthetic" to true)).toString()
        val dauEvent = Event(
            name = InternalEventKey.DAU,
            eventId = UUID.randomUUID().toString(),
            time = time,
            cgid = localPrefs.getCfgGuid(),
            optionalParams = dauOptional
        )
        return dauEvent
    }

    // Checks when last DAU check was and adds 1 DAU as well as any potentially missed ones as synthetic
    fun addDausIfMissing(context: Context) {
        val timeSinceLastDauInDays = timeSinceLastDauInDays()

        // The timestamp is saved before the events are built and inserted, so a repeat call on the
        // same day sees 0 and adds nothing. For 3 days the list holds one real DAU plus 2
        // synthetic ones, timed 1 and 2 whole days before the real one.
        if (timeSinceLastDauInDays >= 2) {
            setDauTimestamp()
            logd { "addDausIfMissing: adding 1 DAU for today + synthetic DAU(s)" }
            val realDau = makeEvent(InternalEventKey.DAU, mapOf("synthetic" to false))
            val daus: MutableList<Event> = mutableListOf()
            daus.add(realDau)

            val numberOfSyntheticDaus = timeSinceLastDauInDays - 1
            logd { "adding $numberOfSyntheticDaus synthetic DAUs" }
            for (x in 1..numberOfSyntheticDaus) {
                daus.add(makeSyntheticDauEvent(realDau.time - x.toDuration(DurationUnit.DAYS).inWholeMilliseconds))
            }

            // The whole list is inserted in one batch, off the calling thread.
            CoroutineScope(Dispatchers.IO).launch {
                EventBatchInserter(context, daus)()
            }
        } else if (timeSinceLastDauInDays == 1) {
            setDauTimestamp()
            logd { "addDausIfMissing: adding 1 DAU as synthetic = false" }
            val realDau = makeEvent(InternalEventKey.DAU, mapOf("synthetic" to false))

            CoroutineScope(Dispatchers.IO).launch {
                InsertDauEvent(context, realDau)()
            }
        } else {
            logd { "addDausIfMissing: no DAUs missing" }
        }
    }

    /**
     * Blank or null order ids are dropped without logging.
     */
    fun insertIapEventFromOrderId(context: Context, orderId: String?) {
        if (orderId.isNullOrBlank()) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            InsertIapEvent(context, orderId)()
        }
    }

    suspend fun getEvents(context: Context): List<Event> {
        // The batch size comes from the "log_batch" preference and defaults to 50 events per read.
        val batchSize =
            prefs(context).sharedPreferences.getInt("log_batch", 50)

        return getDb(context).eventDao().getEvents(batchSize)
    }

    suspend fun deleteEvents(context: Context, events: List<Event>) {
        // Events are deleted by eventId only, so any other field changes do not affect the match.
        getDb(context).eventDao().deleteEvents(events.map { it.eventId })
    }

    suspend fun isDbEmpty(context: Context): Boolean {
        return getDb(context).eventDao().isNoEvents()
    }

    suspend fun getSubEvent(context: Context, orderId: String?): SubEvent? {
        return getDb(context).subEventDao().getSubEvent(orderId)
    }

    suspend fun insertSubEvent(context: Context, subEvent: SubEvent) {
        val subEventDao = getDb(context).subEventDao()

        // An existing row for the same order id is kept and the new one is ignored; updateSubEvent
        // changes the renew count instead.
        if (subEventDao.existsSubEvent(subEvent.orderId)) {
            return
        }

        subEventDao.insertSubEvent(subEvent)
    }

    suspend fun updateSubEvent(context: Context, orderId: String, renewCount: Int) {
        getDb(context).subEventDao().updateSubEvent(orderId, renewCount)
    }

    suspend fun deleteSubEvent(context: Context, orderId: String) {
        getDb(context).subEventDao().deleteSubEvent(orderId)
    }

    suspend fun getAllSubEvents(context: Context): List<SubEvent> {
        return getDb(context).subEventDao().getAllSubEvents()
    }

    suspend fun getAllIapEvents(context: Context): List<IapEvent> {
        return getDb(context).iapEventDao().getAllIapEvents()
    }

    suspend fun deleteIapEvent(context: Context, orderId: String) {
        getDb(context).iapEventDao().deleteIapEvent(orderId)
    }

    suspend fun extractCanceledPurchasesOrderIdSets(
        context: Context,
        listOfCurrentIapOrderIds: List<String>,
        listOfCurrentExtractedSubsOrderIds: List<String>
    ): Pair<Set<String>, Set<String>> = withContext(Dispatchers.IO) {
        return@withContext ExtractCanceledPurchases(
            context,
            listOfCurrentIapOrderIds,
            listOfCurrentExtractedSubsOrderIds
        )()
    }

    fun processCanceledPurchases(
        context: Context,
        listOfCurrentIapOrderIds: MutableList<String>,
        listOfCurrentExtractedSubsOrderIds: MutableList<String>
    ) {
        // Fire-and-forget: the caller gets no result, and failures stay inside the launched
        // coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            cleanUpCanceledPurchases(
                context,
                listOfCurrentIapOrderIds,
                listOfCurrentExtractedSubsOrderIds
            )
        }
    }

    suspend fun sendSubEventToFirebase(renewCount: Int) {
        // Only the 5th, 10th and 20th renewals are reported
        val firebaseKey: FirebaseKey? = when (renewCount) {
            5 -> FirebaseKey.SubRenewed5
            10 -> FirebaseKey.SubRenewed10
            20 -> FirebaseKey.SubRenewed20
            else -> null
        }
        // When no key matches, the context switch still happens but nothing is sent.
        withContext(Dispatchers.Default) {
            firebaseKey?.let {
                PelririxStats.sendFirebaseEvent(it.key)
            }
        }
    }

    fun sendConfigOnFaileFirebaseEvents(e: Exception) {
        // With no config GUID yet, the failure is also reported as an initial-config failure; the
        // generic HTTP failure event is sent in every case.
        if (localPrefs.getCfgGuid().isBlank()) {
            val bundle = Bundle()
            bundle.putString("message", e.message)
            PelririxStats.sendFirebaseEvent(
                FirebaseStatBroadcast.EVENT_INITIAL_CONFIG_REQUEST_FAILURE, bundle
            )
        }
        val bundle = Bundle()
        bundle.putString("message", e.message)
        PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_HTTP_FAILURE, bundle)
    }

    fun sendConfigBadResponseFirebaseEvents(response: HttpResponse) {
        // Same split as the exception variant, but each bundle carries the HTTP code along with
        // the message.
        if (localPrefs.getCfgGuid().isBlank()) {
            val bundle = Bundle()
            bundle.putInt("code", response.code)
            bundle.putString("message", response.message)
            PelririxStats.sendFirebaseEvent(
                FirebaseStatBroadcast.EVENT_INITIAL_CONFIG_REQUEST_FAILURE, bundle
            )
        }
        val bundle2 = Bundle()
        bundle2.putInt("code", response.code)
        bundle2.putString("message", response.message)
        PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_HTTP_FAILURE, bundle2)
    }

    /**
     * Returns the retention keys whose day has been passed since install but not yet reported,
     * then saves the highest reported day. On the first call the install time is stored as now, so
     * the difference is 0 and the list is empty. Days are truncated, so 47 hours counts as 1.
     */
    fun getRelevantRetentionEvents(context: Context): ArrayList<FirebaseKey> {

        val prefs = prefs(context)

        val currentTimeMillis = System.currentTimeMillis()

        var dateInstalledMilliSeconds = prefs.sharedPreferences.getLong("installed_timestamp_seconds", 0L)
        if (dateInstalledMilliSeconds <= 0L) {
            dateInstalledMilliSeconds = System.currentTimeMillis()
            prefs.sharedPreferences.edit().putLong("installed_timestamp_seconds", dateInstalledMilliSeconds).apply()
        }

        val diffMilliSeconds = currentTimeMillis - dateInstalledMilliSeconds

        val relevantRetentionEvents = ArrayList<FirebaseKey>()

        if (diffMilliSeconds > 0) {
            val diffDays = TimeUnit.DAYS.convert(diffMilliSeconds, TimeUnit.MILLISECONDS)

            var highestRetentionDayAmongAll = 0

            val lastReportedDaysSinceInstall =
                prefs.sharedPreferences.getInt("daysSinceAppInstallLastReportedValue", 0)

            FirebaseKey.AdClicked.getAllAvStatsRetentionEvents().filter {
                // Only days after the last reported day, up to the current day count, qualify.
                // With last reported 3, 10 days elapsed and trigger days 1, 3, 7 and 14, only day
                // 7 passes.
                it.triggeredOnDay in lastReportedDaysSinceInstall + 1..diffDays
            }.forEach {

                // An event is added only when its day is above every day added so far. Repeats of
                // the same day are skipped, and so is any lower day that comes later in the list
                // order.
                if (it.triggeredOnDay > highestRetentionDayAmongAll) {
                    highestRetentionDayAmongAll = it.triggeredOnDay
                    relevantRetentionEvents.add(it)
                }
            }

            // The stored day only moves forward, so no event is reported twice across calls.
            if (highestRetentionDayAmongAll > lastReportedDaysSinceInstall) {
                prefs.sharedPreferences.edit()
                    .putInt("daysSinceAppInstallLastReportedValue", highestRetentionDayAmongAll).apply()
            }
        }

        return relevantRetentionEvents
    }

    fun getRelevantAdImpressionEvents(): List<FirebaseKey> {
        return listOf<FirebaseKey>(
            FirebaseKey.AdImpression,
            FirebaseKey.AdImpression2,
            FirebaseKey.AdImpression3,
            FirebaseKey.AdImpression4,
            FirebaseKey.AdImpression5
        )
    }

    // Gets validated CDO clientId, waiting for it through a preference listener if needed
    suspend fun getValidCdoClientId(context: Context): String? {
        // Registers the listener before reading the value, so a change written between the read
        // and the registration is not missed. A GUID starting with "b1-" resumes at once and
        // unregisters the listener. An empty or other value leaves the coroutine suspended, with
        // resumption left to CdoPrefsListener, which holds the continuation.
        return suspendCoroutine { continuation ->
            val sharedPreferences = context.getSharedPreferences("cdo_prefs_unsec", Context.MODE_PRIVATE)

            cdoSharedPreferenceChangeListener = CdoPrefsListener(sharedPreferences, continuation)

            sharedPreferences.registerOnSharedPreferenceChangeListener(
                cdoSharedPreferenceChangeListener
            )

            val clientId = sharedPreferences.getString("cfgGuid", "")

            if (clientId.isNullOrEmpty()) {
                return@suspendCoroutine
            }
            if (clientId.startsWith("b1-")) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(
                    cdoSharedPreferenceChangeListener
                )
                continuation.resume(clientId)
            }
        }
    }

    /**
     * Kept as a field because SharedPreferences holds change listeners only weakly, and a local
     * listener could be garbage collected before it fires.
     */
    lateinit var cdoSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
}
