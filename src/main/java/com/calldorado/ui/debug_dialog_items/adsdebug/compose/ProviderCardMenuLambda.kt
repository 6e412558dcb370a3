package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.calldorado.ui.debug_dialog_items.adsdebug.AdType

/**
 * Dropdown menu content of the provider card: one item per ad type.
 * Clicking an item reports the selection and closes the menu.
 */
internal class ProviderCardMenuLambda(
    private val adTypes: List<AdType>,
    private val onSelect: (AdType) -> Unit,
    private val menuState: MutableState<Boolean>
) {

    @Composable
    fun renderMenuItems(scope: ColumnScope) {
        // Items appear in list order; an empty list yields an empty menu.
        adTypes.forEach { adType ->
            DropdownMenuItem(
                text = { ProviderCardTextLambda(adType).Content() },
                onClick = {
                    onSelect(adType)
                    AdsDebugComposables.setFlagValue(menuState, false)
                }
            )
        }
    }
}
