/*
 * Drives AdsDebugViewModel through handleAction and reads uiState after idling the main looper.
 * viewModel() builds each instance from the factory, using settings backed by the app's prefs and
 * two callbacks that record "debug" and "creative" in opened. The test sets every override, then
 * builds a second view model over the same prefs to show the values were stored. Finally it resets
 * and checks that a third instance reads the same defaults back.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import android.content.Context
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsDebugViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Records, in order, which of the two navigation callbacks the view models fire.
     */
    private val opened = mutableListOf<String>()

    private fun viewModel(): AdsDebugViewModel {
        val vm = AdsDebugViewModelFactory(AdsDebugSettingsImpl(context), { opened += "debug" }, { opened += "creative" })
            .create(AdsDebugViewModel::class.java, CreationExtras.Empty)
        // Starts a collector in viewModelScope so uiState has a subscriber for the whole test. The
        // idle call after it runs the first emission.
        vm.viewModelScope.launch { vm.uiState.collect {} }
        idle()
        return vm
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idles first so that queued state updates land before uiState.value is read.
     */
    private fun AdsDebugViewModel.state() = idle().let { uiState.value }

    @Test
    fun overridesAreShownKeptAndResetToDefaults() {
        val vm = viewModel()
        // Judging by the assertions, ActionItem sets the preload amount, SetBackFillDelay the
        // back-fill delay, TypeSelectorItem the primary type, TypeValueItem the AdMob key and
        // KeyItem the AppLovin MREC key. The two fill items turn the native and MREC fill flags
        // off.
        vm.handleAction(AdsDebugItem.ActionItem("4"))
        vm.handleAction(AdsDebugItem.SetBackFillDelay("500"))
        vm.handleAction(AdsDebugItem.TypeSelectorItem(AdType.GAM_MREC))
        vm.handleAction(AdsDebugItem.TypeValueItem("admob-unit"))
        vm.handleAction(AdsDebugItem.KeyItem("mrec-unit"))
        vm.handleAction(AdsDebugItem.FillSwitchItem(false))
        vm.handleAction(AdsDebugItem.FillToggleItem(false))
        vm.handleAction(AdsDebugItem.LoadingItem)
        vm.handleAction(AdsDebugItem.SeparatorItem)
        // After all the actions, opened must hold exactly "debug" then "creative", so each
        // callback fires once, in that order.
        assertEquals(listOf("debug", "creative"), opened)

        // A new screen reads the stored overrides back.
        val reopened = viewModel()
        // The first view model and a newly built one must report identical values, which proves
        // the overrides are persisted.
        for (s in listOf(vm.state(), reopened.state())) {
            assertEquals("4", s.preloadAmount)
            assertEquals("500", s.backFillDelay)
            assertEquals(AdType.GAM_MREC, s.primaryAdProviderType)
            assertEquals("admob-unit", s.adMobKey)
            assertFalse(s.shouldApplovinNativeFill)
        }

        // EmptyItem resets to the defaults of AdsSdkDebugState.
        reopened.handleAction(AdsDebugItem.EmptyItem)
        val reset = reopened.state()
        assertEquals(AdsSdkDebugState().copy(
            adMobKey = "", applovinNativeKey = "", gamNativeKey = "", gamMrecKey = "",
            primaryAdProviderType = AdType.Null, secondaryAdProviderType = AdType.Null,
            // the AppLovin MREC key and fill flag are left out of the reset
            applovinMrecKey = "mrec-unit", shouldApplovinMrecFill = false
        ), reset)
        // A third view model reads the same reset state, so the reset is stored and not only held
        // in memory.
        assertEquals(reset, viewModel().state())
    }
}
