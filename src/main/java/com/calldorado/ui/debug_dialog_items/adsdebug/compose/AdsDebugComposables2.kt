package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas, stored once so callers pass the same instance instead of building a
 * new lambda each time.
 */
internal object AdsDebugComposables2 {
    /**
     * RowScope receivers let these sit directly in a Row slot; the scope is passed on but not used
     * for layout.
     */
    val adsSdkConfigsTitle: @Composable RowScope.() -> Unit =
        { AdsSdkConfigsTitle.Content(this) }

    val resetDefaultsLabel: @Composable RowScope.() -> Unit =
        { ResetDefaultsLabel.Content(this) }

    val applovinDebugTitle: @Composable RowScope.() -> Unit =
        { ApplovinDebugTitle.Content(this) }

    val applovinCreativeTitle: @Composable RowScope.() -> Unit =
        { ApplovinCreativeTitle.Content(this) }

    val preloadAmountLabel: @Composable () -> Unit = { PreloadAmountLabel.Content() }

    val failThresholdLabel: @Composable () -> Unit = { FailThresholdLabel.Content() }

    val backFillDelayLabel: @Composable () -> Unit = { BackFillDelayLabel.Content() }

    val initialBackFillDelayLabel: @Composable () -> Unit = { InitialBackFillDelayLabel.Content() }
}
