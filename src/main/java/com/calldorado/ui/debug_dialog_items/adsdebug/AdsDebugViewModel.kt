/*
 * Backs the ads debug screen by keeping an in-memory AdsSdkDebugState, filling it from
 * AdsDebugSettings at construction, and merging it with the repository's debug log into uiState
 * for the view to collect. User actions arrive as AdsDebugItem values in handleAction. Most of
 * them write the change to the local state and then to the repository, and two of them only call a
 * navigation callback. A reset goes through the repository first and then re-reads every value, so
 * the repository is what the state is rebuilt from.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The two callbacks are invoked only from handleAction, and nothing here records what they open or
 * whether they succeed.
 */
internal class AdsDebugViewModel(
    private val repository: AdsDebugSettings,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit
) : ViewModel(), ViewModelProvider.Factory {

    /**
     * Holds every screen value except the log text. It is declared before the init block so it
     * already exists when loadFromRepository runs, because Kotlin runs property initializers and
     * init blocks in declaration order.
     */
    private val state = MutableStateFlow(AdsSdkDebugState())

    /**
     * combine emits only after both state and the log flow have emitted once, and then on every
     * change of either. stateIn with WhileSubscribed() runs the upstream only while someone
     * collects and starts from a fresh default AdsSdkDebugState, so a first collector can briefly
     * see defaults.
     */
    val uiState: StateFlow<AdsSdkDebugState> = combine(
        state,
        repository.observeDebugLog()
    ) { state, log -> state.copy(logText = log) }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), AdsSdkDebugState())

    /**
     * Read once at construction, so later repository changes do not show up in these two values.
     */
    val providers = repository.getAdTypes()
    val creativeTypes = repository.getVariants()
    /**
     * Fills state during construction, before any caller can collect uiState.
     */
    init {
        loadFromRepository()
    }

    /**
     * Every setter replaces the snapshot with a copy that has one field changed. StateFlow skips a
     * value equal to the current one, so setting an unchanged value emits nothing.
     */
    private fun setApplovinMrecKey(key: String) {
        state.value = state.value.copy(applovinMrecKey = key)
    }

    private fun setShouldApplovinMrecFill(value: Boolean) {
        state.value = state.value.copy(shouldApplovinMrecFill = value)
    }

    private fun setGamNativeKey(key: String) {
        state.value = state.value.copy(gamNativeKey = key)
    }

    private fun setGamMrecKey(key: String) {
        state.value = state.value.copy(gamMrecKey = key)
    }

    private fun setPreloadEnabled(value: Boolean) {
        state.value = state.value.copy(isPreloadEnabled = value)
    }

    private fun setFailThreshold(value: String) {
        state.value = state.value.copy(failThreshold = value)
    }

    private fun setShouldGamNativeFill(value: Boolean) {
        state.value = state.value.copy(shouldGamNativeFill = value)
    }

    private fun setApplovinNativeKey(key: String) {
        state.value = state.value.copy(applovinNativeKey = key)
    }

    private fun setShouldApplovinNativeFill(value: Boolean) {
        state.value = state.value.copy(shouldApplovinNativeFill = value)
    }

    /**
     * Overwrites every field with one setter per repository call, so collectors may see
     * intermediate snapshots or only the last one. The getters feed fields exactly as paired here;
     * for example, getAdUnitId feeds preloadAmount and isBannerEnabled feeds isPreloadEnabled.
     */
    private fun loadFromRepository() {
        setPreloadAmount(repository.getAdUnitId())
        setFailThreshold(repository.getGamNativeKey())
        setBackFillDelay(repository.getMrecKey())
        setInitialBackFillDelay(repository.getAdMobUnit())
        setPreloadEnabled(repository.isBannerEnabled())
        setAdLoadingType(repository.getLoadMode())
        setApplovinNativeKey(repository.getApplovinNativeUnit())
        setApplovinMrecKey(repository.getApplovinMrecUnit())
        setGamNativeKey(repository.getGamNativeUnit())
        setGamMrecKey(repository.getGamMrecUnit())
        setAdMobKey(repository.getAdMobUnitKey())
        setShouldApplovinNativeFill(repository.isDebugOverrideEnabled())
        setShouldApplovinMrecFill(repository.isTestModeEnabled())
        setShouldGamNativeFill(repository.isMediationEnabled())
        setShouldGamMrecFill(repository.isLoadOnStart())
        setShouldAdMobFill(repository.isAutoRefresh())
        // Both providers come from the same getter and are told apart by AdVariant.
        setPrimaryProvider(repository.getAdSource(AdVariant.PRIMARY))
        setSecondaryProvider(repository.getAdSource(AdVariant.SECONDARY))
    }

    private fun setBackFillDelay(value: String) {
        state.value = state.value.copy(backFillDelay = value)
    }

    private fun setShouldGamMrecFill(value: Boolean) {
        state.value = state.value.copy(shouldGamMrecFill = value)
    }

    private fun setPreloadAmount(value: String) {
        state.value = state.value.copy(preloadAmount = value)
    }

    private fun setAdLoadingType(type: AdLoadingType) {
        state.value = state.value.copy(selectedAdLoadingType = type)
    }

    private fun setPrimaryProvider(adProviderType: AdType) {
        state.value = state.value.copy(primaryAdProviderType = adProviderType)
    }

    private fun setAdMobKey(key: String) {
        state.value = state.value.copy(adMobKey = key)
    }

    private fun setShouldAdMobFill(value: Boolean) {
        state.value = state.value.copy(shouldAdMobFill = value)
    }

    private fun setInitialBackFillDelay(value: String) {
        state.value = state.value.copy(initialBackFillDelay = value)
    }

    private fun setSecondaryProvider(adProviderType: AdType) {
        state.value = state.value.copy(secondaryAdProviderType = adProviderType)
    }

    /**
     * Each branch updates state first and then persists the value, because uiState never re-reads
     * these settings from the repository. Without the state step, the screen would stay stale
     * until a reset.
     */
    fun handleAction(actions: AdsDebugItem) {
        when (actions) {
            is AdsDebugItem.ActionItem -> {
                setPreloadAmount(actions.value)
                repository.setGamBannerKey(actions.value)
            }
            is AdsDebugItem.DescriptionItem -> {
                setInitialBackFillDelay(actions.value)
                repository.setApplovinBannerKey(actions.value)
            }
            // The order matters here: clear the stored settings, then reload them. Reloading first
            // would copy the old values back into state.
            AdsDebugItem.EmptyItem -> {
                repository.resetAdsDebugSettings()
                loadFromRepository()
            }
            is AdsDebugItem.FillFlagItem -> {
                setShouldGamNativeFill(actions.shouldFill)
                repository.setFillPrimary(actions.shouldFill)
            }
            is AdsDebugItem.FillItem -> {
                setShouldAdMobFill(actions.shouldFill)
                repository.setFillSecondary(actions.shouldFill)
            }
            is AdsDebugItem.FillOptionItem -> {
                setShouldGamMrecFill(actions.shouldFill)
                repository.setFillBanner(actions.shouldFill)
            }
            is AdsDebugItem.FillSwitchItem -> {
                setShouldApplovinNativeFill(actions.shouldFill)
                repository.setFillNative(actions.shouldFill)
            }
            is AdsDebugItem.FillToggleItem -> {
                setShouldApplovinMrecFill(actions.shouldFill)
                repository.setFillMrec(actions.shouldFill)
            }
            is AdsDebugItem.HintItem -> {
                setGamMrecKey(actions.keyValue)
                repository.setGamMrecKey(actions.keyValue)
            }
            is AdsDebugItem.KeyItem -> {
                setApplovinMrecKey(actions.keyValue)
                repository.setApplovinMrecKey(actions.keyValue)
            }
            // Navigation only, with no change to state or the repository.
            AdsDebugItem.LoadingItem -> {
                onOpenApplovinDebug()
            }
            is AdsDebugItem.LabelItem -> {
                setGamNativeKey(actions.keyValue)
                repository.setGamKey(actions.keyValue)
            }
            is AdsDebugItem.SeparatorItem -> {
                // Like LoadingItem, this only forwards to a callback.
                onOpenApplovinCreativeDebug()
            }
            is AdsDebugItem.PreloadItem -> {
                setPreloadEnabled(actions.shouldPreload)
                repository.setPreloadEnabled(actions.shouldPreload)
            }
            is AdsDebugItem.SetBackFillDelay -> {
                // The raw text goes to state and to the repository unchanged, and nothing here
                // parses or bounds it.
                setBackFillDelay(actions.value)
                repository.setMrecKey(actions.value)
            }
            is AdsDebugItem.TitleItem -> {
                setFailThreshold(actions.value)
                repository.setAdMobBannerKey(actions.value)
            }
            is AdsDebugItem.TypeItem -> {
                setAdLoadingType(actions.type)
                repository.setLoadMode(actions.type)
            }
            is AdsDebugItem.TypeSelectorItem -> {
                // Primary and secondary can end up as the same AdType, because nothing here
                // compares them.
                setPrimaryProvider(actions.typeValue)
                repository.setPrimaryType(actions.typeValue)
            }
            is AdsDebugItem.TypeToggleItem -> {
                setSecondaryProvider(actions.typeValue)
                repository.setSecondaryType(actions.typeValue)
            }
            is AdsDebugItem.TypeValueItem -> {
                setAdMobKey(actions.keyValue)
                repository.setAdMobUnitKey(actions.keyValue)
            }
            is AdsDebugItem.ValueItem -> {
                setApplovinNativeKey(actions.keyValue)
                repository.setApplovinNativeKey(actions.keyValue)
            }

        }
    }
}
