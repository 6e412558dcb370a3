/*
 * Shows the fixed label text for the back fill delay setting.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object BackFillDelayLabel {

    @Composable
    fun Content() {
        Text("Back fill delay")
    }
}
