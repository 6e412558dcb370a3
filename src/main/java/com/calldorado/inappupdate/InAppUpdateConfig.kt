/*
 * Holds the remote rules that decide whether this build may get an immediate or a flexible update.
 * fetchConfig reads the "inapp_update" Firebase Remote Config value, parses it with Gson and
 * builds an instance, whose init block rejects inconsistent version ranges. The eligibility checks
 * then test the running versionCode against each enabled, inclusive range, and
 * getFlexibleDurationMillis converts the configured hour count. Any read, parse or validation
 * failure makes fetchConfig return null instead of a config. equals and hashCode cover all eight
 * fields.
 */
package com.calldorado.inappupdate

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonElement

class InAppUpdateConfig(
    private val versionCode: Long,
    private val enableImmediate: Boolean,
    private val immediateMinVersion: Long,
    private val immediateMaxVersion: Long,
    private val enableFlexible: Boolean,
    private val flexibleMinVersion: Long,
    private val flexibleMaxVersion: Long,
    private val flexibleDurationHours: Int,
) {

    /**
     * Every field must be present in the JSON object; a missing key or a wrong type throws, and
     * fetchConfig catches it.
     */
    constructor(versionCode: Long, config: JsonElement) : this(
        versionCode,
        config.asJsonObject["enableImmediate"].asBoolean,
        config.asJsonObject["immediateMinVersion"].asLong,
        config.asJsonObject["immediateMaxVersion"].asLong,
        config.asJsonObject["enableFlexible"].asBoolean,
        config.asJsonObject["flexibleMinVersion"].asLong,
        config.asJsonObject["flexibleMaxVersion"].asLong,
        config.asJsonObject["flexibleDurationHours"].asInt,
    )

    init {
        validateVersionRange()
    }

    /**
     * Ranges are checked only for enabled types. When both are on, the immediate range must end at
     * or below where the flexible range starts: immediate 100..120 with flexible 120..200 passes,
     * but an immediate max of 130 fails.
     */
    private fun validateVersionRange() {
        if (enableImmediate) {
            if (immediateMinVersion > immediateMaxVersion) {
                throw Exception("Invalid version range.")
            }
        }
        if (enableFlexible) {
            if (flexibleMinVersion > flexibleMaxVersion) {
                throw Exception("Invalid version range.")
            }
        }
        if (enableImmediate && enableFlexible) {
            if (immediateMaxVersion > flexibleMinVersion) {
                throw Exception("Invalid version range.")
            }
        }
    }

    fun getFlexibleDurationMillis(): Long {
        // For example, 24 hours gives 24*60*60*1000 = 86,400,000 ms. Widening to Long first keeps
        // large hour counts from overflowing Int.
        return flexibleDurationHours.toLong() * 60 * 60 * 1000
    }

    fun isFlexibleEligible(): Boolean {
        // Both bounds are inclusive: with a range of 120..200, versionCode 120 and 200 are
        // eligible, while 201 is not.
        return enableFlexible && flexibleMinVersion <= versionCode && versionCode <= flexibleMaxVersion
    }

    fun isImmediateEligible(): Boolean {
        return enableImmediate && immediateMinVersion <= versionCode && versionCode <= immediateMaxVersion
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InAppUpdateConfig) return false

        if (this.versionCode != other.versionCode) return false
        if (this.enableImmediate != other.enableImmediate) return false
        if (this.immediateMinVersion != other.immediateMinVersion) return false
        if (this.immediateMaxVersion != other.immediateMaxVersion) return false
        if (this.enableFlexible != other.enableFlexible) return false
        if (this.flexibleMinVersion != other.flexibleMinVersion) return false
        if (this.flexibleMaxVersion != other.flexibleMaxVersion) return false
        return this.flexibleDurationHours == other.flexibleDurationHours
    }

    override fun hashCode(): Int {
        // Uses the standard 31-multiplier combination over the same fields that equals compares,
        // with booleans mapped to 1 or 0, so equal configs hash alike.
        var result = versionCode.hashCode()
        result = 31 * result + (if (enableImmediate) 1 else 0)
        result = 31 * result + immediateMinVersion.hashCode()
        result = 31 * result + immediateMaxVersion.hashCode()
        result = 31 * result + (if (enableFlexible) 1 else 0)
        result = 31 * result + flexibleMinVersion.hashCode()
        result = 31 * result + flexibleMaxVersion.hashCode()
        result = 31 * result + flexibleDurationHours
        return result
    }

    override fun toString(): String {
        return "InAppUpdateConfig(" +
                "versionCode=$versionCode, " +
                "enableImmediate=$enableImmediate, " +
                "immediateMinVersion=$immediateMinVersion, " +
                "immediateMaxVersion=$immediateMaxVersion, " +
                "enableFlexible=$enableFlexible, " +
                "flexibleMinVersion=$flexibleMinVersion, " +
                "flexibleMaxVersion=$flexibleMaxVersion, " +
                "flexibleDurationHours=$flexibleDurationHours" +
                ")"
    }

    companion object {
        fun fetchConfig(versionCode: Long): InAppUpdateConfig? {
            try {
                // A null parse result returns null. Exceptions from reading, parsing, field access
                // or validateVersionRange are all logged and also give null.
                Gson().fromJson(
                    FirebaseRemoteConfig.getInstance().getValue(REMOTE_CONFIG_KEY).asString(),
                    JsonElement::class.java,
                )?.let {
                    return InAppUpdateConfig(versionCode, it)
                } ?: return null
            } catch (e: Exception) {
                Log.d(TAG, "Failed getting Firebase config: ${e.message}")
                return null
            }
        }

        private const val TAG = "InAppUpdateConfig"
        private const val REMOTE_CONFIG_KEY = "inapp_update"
    }
}
