/*
 * Closes at once unless test mode is enabled. Otherwise it builds the ads debug view model from
 * the settings and two AppLovin debugger actions and shows the Compose debug screen.
 */
package com.calldorado.ui.debug_dialog_items

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.applovin.sdk.AppLovinSdk
import com.calldorado.optin.PreferencesManager
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugSettingsImpl
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugViewModel
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugViewModelFactory
import com.calldorado.ui.debug_dialog_items.adsdebug.compose.AdsDebugComposables

/**
 * The SDK's debug dialog: the ads debug page. It is for test mode only, which the test-mode
 * broadcast (CDFQWCBReceiver) switches on before opening it.
 */
class DebugDialogActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!PreferencesManager.getInstance(applicationContext).isTestModeEnabled) {
            // The return is needed because finish() alone does not stop the rest of onCreate from
            // running.
            finish()
            return
        }
        // The lambdas capture this Activity, so each debugger opens from the current screen when
        // the view model invokes it.
        val factory = AdsDebugViewModelFactory(
            AdsDebugSettingsImpl(applicationContext),
            { AppLovinSdk.getInstance(this).showMediationDebugger() },
            { AppLovinSdk.getInstance(this).showCreativeDebugger() }
        )
        // ViewModelProvider returns the same view model across configuration changes, so the
        // factory is used only when no instance exists yet.
        val viewModel = ViewModelProvider(this, factory)[AdsDebugViewModel::class.java]
        setContent { AdsDebugComposables.AdsDebugScreen(viewModel) }
    }
}
