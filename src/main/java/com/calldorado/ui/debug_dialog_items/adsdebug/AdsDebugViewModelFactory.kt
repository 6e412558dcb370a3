/*
 * Builds an AdsDebugViewModel from one settings source and two callbacks it holds, for a
 * ViewModelProvider to call.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class AdsDebugViewModelFactory(
    private val repository: AdsDebugSettings,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit
) : ViewModelProvider.Factory {
    /**
     * modelClass and extras are ignored; each call builds a new view model sharing the same held
     * settings and callbacks.
     */
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T = AdsDebugViewModel(
        repository,
        onOpenApplovinDebug,
        onOpenApplovinCreativeDebug
    ) as T
}
