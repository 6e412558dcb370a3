/*
 * Shows the fixed label text for the preload amount setting.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PreloadAmountLabel {

    @Composable
    fun Content() {
        Text("Preload amount")
    }
}
