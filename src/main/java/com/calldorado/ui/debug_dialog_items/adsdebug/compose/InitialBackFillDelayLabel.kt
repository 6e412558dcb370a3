/*
 * Shows the fixed label text for the initial back fill delay setting.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object InitialBackFillDelayLabel {

    @Composable
    fun Content() {
        Text("Initial back fill delay")
    }
}
