/*
 * Draws the fixed caption for the AdsSdk configs entry as one Text inside a row.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AdsSdkConfigsTitle {

    @Composable
    fun Content(scope: RowScope) {
        Text("AdsSdk Configs")
    }
}
