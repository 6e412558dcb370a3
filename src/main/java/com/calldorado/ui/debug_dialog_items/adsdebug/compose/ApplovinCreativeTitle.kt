/*
 * Draws the fixed caption for the Applovin creative screen entry as one Text inside a row.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ApplovinCreativeTitle {

    @Composable
    fun Content(scope: RowScope) {
        Text("Applovin Creative Screen")
    }
}
