/*
 * Renders an ad type's display name as plain Text, which the provider card menu uses as each
 * item's label.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.calldorado.ui.debug_dialog_items.adsdebug.AdType

internal class ProviderCardTextLambda(private val adType: AdType) {
    @Composable
    fun Content() {
        Text(adType.getDisplayName())
    }
}
