/*
 * Shows the fixed label text for the fail threshold setting.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object FailThresholdLabel {

    @Composable
    fun Content() {
        Text("Fail threshold")
    }
}
