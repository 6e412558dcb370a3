// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central does
// not serve. It keeps the defaults set from an XML resource and the values of the last activated
// fetch. A fetch reads the "published" values locally, from the JSON object in the app's file
// firebase_remote_config.json (this machine has no Firebase backend), honouring the minimum fetch
// interval; activate makes the fetched values the active ones.
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.io.File

class FirebaseRemoteConfig private constructor(private val context: Context) {
    private val defaults = HashMap<String, String>()
    private var active = HashMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var lastFetchMillis = 0L
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = context.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlResourceParser.START_TAG -> tag = parser.name
                XmlResourceParser.END_TAG -> tag = null
                XmlResourceParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { defaults[it] = parser.text }
                }
            }
        }
        parser.close()
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(values: Map<String, Any>): Task<Void?> {
        values.forEach { (k, v) -> defaults[k] = v.toString() }
        return Tasks.forResult(null)
    }

    /**
     * Every Task in this stub is already complete when it is returned, while the library's fetch
     * completes later, off the calling thread.
     */
    fun fetch(): Task<Void?> {
        val now = System.currentTimeMillis()
        if (fetched != null && now - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null)
        }
        val file = File(context.filesDir, PUBLISHED_FILE)
        if (!file.exists()) {
            return Tasks.forException(FirebaseRemoteConfigException("No published config in $file"))
        }
        // Malformed JSON throws from fetch itself here, while the library reports fetch failures
        // only through a failed Task.
        val json = JSONObject(file.readText())
        fetched = json.keys().asSequence().associateWith { json.get(it).toString() }
        lastFetchMillis = now
        return Tasks.forResult(null)
    }

    fun activate(): Task<Boolean> {
        val values = fetched ?: return Tasks.forResult(false)
        // Activation is refused when the fetched values equal the active ones, while the library
        // compares fetch times, so a new fetch with unchanged values still activates there and
        // gives true.
        if (values == active) return Tasks.forResult(false)
        active = HashMap(values)
        return Tasks.forResult(true)
    }

    /** Loads nothing first: the defaults and the activated values are already in memory. */
    fun ensureInitialized(): Task<Void?> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> {
        val fetch = fetch()
        return if (fetch.isSuccessful) activate() else Tasks.forException(fetch.exception!!)
    }

    /**
     * The settings, such as the minimum fetch interval, stay as they were set here, while the
     * library's reset also restores them to their defaults.
     */
    fun reset(): Task<Void?> {
        defaults.clear()
        active.clear()
        fetched = null
        lastFetchMillis = 0
        return Tasks.forResult(null)
    }

    fun getValue(key: String): FirebaseRemoteConfigValue = when {
        active.containsKey(key) -> Value(active[key]!!, VALUE_SOURCE_REMOTE)
        defaults.containsKey(key) -> Value(defaults[key]!!, VALUE_SOURCE_DEFAULT)
        else -> Value("", VALUE_SOURCE_STATIC)
    }

    fun getString(key: String): String = getValue(key).asString()
    fun getBoolean(key: String): Boolean = typed(key, false) { it.asBoolean() }
    fun getLong(key: String): Long = typed(key, 0L) { it.asLong() }
    fun getDouble(key: String): Double = typed(key, 0.0) { it.asDouble() }

    /** As the library: the active value, else the default value, that converts to the type; else the type's static default. */
    private fun <T> typed(key: String, static: T, convert: (FirebaseRemoteConfigValue) -> T): T =
        listOfNotNull(active[key]?.let { Value(it, VALUE_SOURCE_REMOTE) }, defaults[key]?.let { Value(it, VALUE_SOURCE_DEFAULT) })
            .firstNotNullOfOrNull { runCatching { convert(it) }.getOrNull() } ?: static

    private class Value(private val value: String, private val source: Int) : FirebaseRemoteConfigValue {
        override fun asString() = value
        override fun asLong() = if (source == VALUE_SOURCE_STATIC) 0L else value.trim().toLong()
        override fun asDouble() = if (source == VALUE_SOURCE_STATIC) 0.0 else value.trim().toDouble()
        override fun asBoolean(): Boolean = when {
            source == VALUE_SOURCE_STATIC -> false
            value.trim().lowercase() in TRUE_WORDS -> true
            value.trim().lowercase() in FALSE_WORDS -> false
            else -> throw IllegalArgumentException("[Value: $value] cannot be converted to a boolean.")
        }
        override fun getSource() = source
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2
        const val PUBLISHED_FILE = "firebase_remote_config.json"
        private val TRUE_WORDS = setOf("1", "true", "t", "yes", "y", "on")
        private val FALSE_WORDS = setOf("0", "false", "f", "no", "n", "off")
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig = instance
            ?: FirebaseRemoteConfig(FirebaseApp.getInstance().applicationContext).also { instance = it }
    }
}

interface FirebaseRemoteConfigValue {
    fun asString(): String
    fun asLong(): Long
    fun asDouble(): Double
    fun asBoolean(): Boolean
    fun getSource(): Int
}

class FirebaseRemoteConfigException(message: String) : Exception(message)

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        @set:JvmName("minimumFetchInterval")
        var minimumFetchIntervalInSeconds: Long = 12 * 3600L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { minimumFetchIntervalInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
