/*
 * Shows the debug state's log text in a padded, full-width column that scrolls vertically, so a
 * long log stays readable in limited height.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugState

internal class ScrollableAdsDebugContent(
    private val state: AdsSdkDebugState
) {
    @Composable
    fun Content() {
        // Padding comes before verticalScroll, so the 10 dp inset stays fixed around the scrolling
        // viewport. rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier
                .padding(10.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        ) {
            Text(
                text = state.logText,
            )
        }
    }
}
