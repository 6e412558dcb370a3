/*
 * Checks how AdsDebugSettingsImpl reads the ad setup from the "calldorado.banners" prefs and from
 * the "cdo_config_remote_ads" prefs. The settings helper writes one zone's provider list as JSON
 * and then builds a new impl, so each call replaces the previous zone data. The tests cover how
 * provider name prefixes and sizes map to AdType, which units each variant yields, and the
 * fallbacks when local overrides are blank or unset.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsDebugSettingsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Each provider string is "name size unit", split on single spaces. For example, "dfp_x
     * MEDIUM_RECTANGLE gam-mrec" becomes
     * {"name":"dfp_x","size":"MEDIUM_RECTANGLE","unit":"gam-mrec"}. Fewer than three parts make
     * the destructuring throw, and any extra parts are ignored.
     */
    private fun settings(vararg providers: String, zone: String = "incoming"): AdsDebugSettings {
        val list = providers.joinToString(",") {
            val (name, size, unit) = it.split(" ")
            """{"name":"$name","size":"$size","unit":"$unit"}"""
        }
        // commit writes synchronously, so the impl built on the next line already sees the new
        // zone list.
        context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE).edit()
            .putString("ad_zones", """[{"zone":"$zone","providers":[$list]}]""").commit()
        return AdsDebugSettingsImpl(context)
    }

    @Test
    fun providersOfTheIncomingZoneGiveTypesAndUnits() {
        val s = settings("dfp_x MEDIUM_RECTANGLE gam-mrec", "applovin_y NATIVE al-native", "admob_z BANNER am")
        // According to these assertions, the first listed provider sets PRIMARY and the second
        // sets SECONDARY. A dfp_ name with MEDIUM_RECTANGLE maps to GAM_MREC, and an applovin_
        // name with NATIVE maps to APPLOVIN_NATIVE.
        assertEquals(AdType.GAM_MREC, s.getAdSource(AdVariant.PRIMARY))
        assertEquals(AdType.APPLOVIN_NATIVE, s.getAdSource(AdVariant.SECONDARY))
        assertEquals("gam-mrec", s.getGamMrecUnit())
        assertEquals("al-native", s.getApplovinNativeUnit())
        assertEquals("am", s.getAdMobUnitKey())
        // A unit kind with no matching provider reads as an empty string.
        assertEquals("", s.getGamNativeUnit())
    }

    @Test
    fun unmatchedProvidersShortZonesAndOtherZonesGiveNothing() {
        // An applovin_ provider with size BANNER maps to no AdType, so PRIMARY is AdType.Null.
        assertEquals(AdType.Null, settings("applovin_a BANNER u1").getAdSource(AdVariant.PRIMARY))

        val single = settings("applovin_a NATIVE u1")
        assertEquals(AdType.APPLOVIN_NATIVE, single.getAdSource(AdVariant.PRIMARY))
        assertEquals(AdType.Null, single.getAdSource(AdVariant.SECONDARY))
        // Here the only provider is APPLOVIN_NATIVE, at PRIMARY. Yet its native unit reads empty,
        // unlike the three-provider case above, where it sat second.
        assertEquals("", single.getApplovinNativeUnit())

        // Only the "incoming" zone is read, so the same provider under "outgoing" yields Null.
        assertEquals(AdType.Null, settings("applovin_a NATIVE u1", zone = "outgoing").getAdSource(AdVariant.PRIMARY))
    }

    @Test
    fun blankOverridesAndUnsetStatesFallBackToTheRemoteConfig() {
        context.getSharedPreferences("cdo_config_remote_ads", Context.MODE_PRIVATE).edit()
            .putInt("preload_amount", 3).putBoolean("sequential_loading", true).putBoolean("preload_enabled", false).commit()
        // Called with no providers, the helper writes a zone whose provider list is empty.
        val s = settings()
        // A whitespace-only override counts as blank, so getAdUnitId falls back to the remote
        // preload_amount of 3, returned as the text "3".
        s.setGamBannerKey("  ")
        assertEquals("3", s.getAdUnitId())
        assertEquals(AdLoadingType.SEQUENTIAL, s.getLoadMode())
        // isBannerEnabled follows the remote preload_enabled value (false) until a local override
        // exists, and setPreloadEnabled(true) then takes precedence.
        assertEquals(false, s.isBannerEnabled())

        s.setPreloadEnabled(true)
        assertTrue(s.isBannerEnabled())
    }
}
