/*
 * Lays out the ads debug page as one scrolling column: buttons, two provider pickers, five ad-key
 * rows and a bounded log box, with an optional config dialog on top. Every user input becomes an
 * AdsDebugItem passed to the view model's handleAction. The screen keeps only UI flags, in
 * remembered MutableState. Shown values come from uiState, so a field or checkbox changes only
 * after the view model emits new state.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType
import com.calldorado.ui.debug_dialog_items.adsdebug.AdType
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugItem
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugViewModel

/** The ads debug page: its buttons, provider cards, key fields, fill flags and log. */
internal object AdsDebugComposables {

    /**
     * Used for both the config dialog flag and each provider menu flag; writing the MutableState
     * recomposes whoever read it.
     */
    @JvmStatic
    fun setFlagValue(flag: MutableState<Boolean>, value: Boolean) {
        flag.value = value
    }

    /**
     * Reading value during composition subscribes the caller, so a later write recomposes it.
     */
    @JvmStatic
    fun isDialogOpen(flag: MutableState<Boolean>) = flag.value

    /**
     * Shows the AdsSdk configs dialog in the composition of [composer]; [AdsDebugContent] calls it
     * with the arguments it captured.
     */
    @JvmStatic
    fun showAdsSdkConfigDialog(
        preloadAmount: String, failThreshold: String, backFillDelay: String, initialBackFillDelay: String,
        preloadEnabled: Boolean, options: List<AdLoadingType>, selected: AdLoadingType,
        onPreloadAmountChanged: (String) -> Unit, onFailThresholdChanged: (String) -> Unit,
        onBackFillDelayChanged: (String) -> Unit, onInitialBackFillDelayChanged: (String) -> Unit,
        onPreloadChanged: (Boolean) -> Unit, onOptionClick: (AdLoadingType) -> Unit, onClose: () -> Unit,
        changed: Int, defaults: Int, composer: Composer, force: Int
    ): Any {
        // Wraps the dialog in a composable lambda so it can be run against the given composer.
        val dialog: @Composable () -> Unit = {
            Dialog(onDismissRequest = onClose) {
                Card {
                    // Arguments are reordered so each value sits before its change callback, and a
                    // new remembered flag starting at false goes in before selected and options.
                    AdsSdkConfigDialogContent(
                        preloadAmount, onPreloadAmountChanged, failThreshold, onFailThresholdChanged,
                        backFillDelay, onBackFillDelayChanged, initialBackFillDelay, onInitialBackFillDelayChanged,
                        preloadEnabled, onPreloadChanged, remember { mutableStateOf(false) }, selected, options, onOptionClick
                    )
                }
            }
        }
        @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
        (dialog as (Composer, Int) -> Unit)(composer, force)
        return Unit
    }

    @Composable
    fun AdsDebugScreen(viewModel: AdsDebugViewModel) {
        // collectAsState recomposes the screen on every new uiState value.
        val state by viewModel.uiState.collectAsState()
        // Remembered, so the flag survives recomposition; it resets when the screen leaves
        // composition.
        val configOpen = remember { mutableStateOf(false) }
        // Every control sends its input through this one reference to handleAction.
        val act = viewModel::handleAction
        // Padding comes after verticalScroll, so it belongs to the scrolled content.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(10.dp)) {
            // Only opens the config dialog locally; nothing reaches the view model.
            Button(onClick = { setFlagValue(configOpen, true) }, content = adsSdkConfigsTitle)
            // These three buttons send EmptyItem, LoadingItem and SeparatorItem, and the view
            // model decides what each one does.
            Button(onClick = { act(AdsDebugItem.EmptyItem) }, content = resetDefaultsLabel)
            Button(onClick = { act(AdsDebugItem.LoadingItem) }, content = applovinDebugTitle)
            Button(onClick = { act(AdsDebugItem.SeparatorItem) }, content = applovinCreativeTitle)
            // A pick in the primary card sends TypeSelectorItem and one in the secondary card
            // sends TypeToggleItem, each carrying the chosen AdType.
            ProviderCard("Primary provider", state.primaryAdProviderType, viewModel.providers) {
                act(AdsDebugItem.TypeSelectorItem(it))
            }
            ProviderCard("Secondary provider", state.secondaryAdProviderType, viewModel.providers) {
                act(AdsDebugItem.TypeToggleItem(it))
            }
            // The items carry only the value, not the AdType, so the view model tells the rows
            // apart by item type alone: APPLOVIN_NATIVE uses ValueItem and FillSwitchItem,
            // APPLOVIN_MREC KeyItem and FillToggleItem.
            KeyRow(AdType.APPLOVIN_NATIVE, state.applovinNativeKey, { act(AdsDebugItem.ValueItem(it)) },
                state.shouldApplovinNativeFill) { act(AdsDebugItem.FillSwitchItem(it)) }
            KeyRow(AdType.APPLOVIN_MREC, state.applovinMrecKey, { act(AdsDebugItem.KeyItem(it)) },
                state.shouldApplovinMrecFill) { act(AdsDebugItem.FillToggleItem(it)) }
            // The GAM rows use LabelItem with FillFlagItem and HintItem with FillOptionItem, and
            // AdMob uses TypeValueItem with FillItem.
            KeyRow(AdType.GAM_NATIVE, state.gamNativeKey, { act(AdsDebugItem.LabelItem(it)) },
                state.shouldGamNativeFill) { act(AdsDebugItem.FillFlagItem(it)) }
            KeyRow(AdType.GAM_MREC, state.gamMrecKey, { act(AdsDebugItem.HintItem(it)) },
                state.shouldGamMrecFill) { act(AdsDebugItem.FillOptionItem(it)) }
            KeyRow(AdType.AdMob, state.adMobKey, { act(AdsDebugItem.TypeValueItem(it)) },
                state.shouldAdMobFill) { act(AdsDebugItem.FillItem(it)) }
            // verticalScroll gives its children unbounded height, and the 300 dp maximum gives
            // this content a bounded box.
            Box(Modifier.heightIn(max = 300.dp)) { ScrollableAdsDebugContent(state).Content() }
        }
        // The dialog is composed after the Column only while the flag is true; the close callback
        // sets it false, which removes it on the next recomposition.
        if (isDialogOpen(configOpen)) {
            // Values and callbacks follow the parameter order of showAdsSdkConfigDialog: preload
            // amount sends ActionItem, fail threshold TitleItem, back-fill delay SetBackFillDelay,
            // initial delay DescriptionItem, the preload switch PreloadItem, and a loading-type
            // pick TypeItem.
            AdsDebugContent(
                state.preloadAmount, state.failThreshold, state.backFillDelay, state.initialBackFillDelay,
                state.isPreloadEnabled, viewModel.creativeTypes, state.selectedAdLoadingType,
                { it: String -> act(AdsDebugItem.ActionItem(it)) }, { it: String -> act(AdsDebugItem.TitleItem(it)) },
                { it: String -> act(AdsDebugItem.SetBackFillDelay(it)) }, { it: String -> act(AdsDebugItem.DescriptionItem(it)) },
                { it: Boolean -> act(AdsDebugItem.PreloadItem(it)) }, { it: AdLoadingType -> act(AdsDebugItem.TypeItem(it)) },
                { setFlagValue(configOpen, false) }, 0, 0
            ).invoke(currentComposer, 0)
        }
    }

    @Composable
    private fun ProviderCard(title: String, selected: AdType, providers: List<AdType>, onSelect: (AdType) -> Unit) {
        // Each card remembers its own menu flag, so the two cards open independently.
        val menuOpen = remember { mutableStateOf(false) }
        Text(title, Modifier.padding(top = 10.dp))
        // clickable comes before padding, so the padding area is tappable too.
        Box(Modifier.fillMaxWidth().clickable { setFlagValue(menuOpen, true) }.padding(10.dp)) {
            ProviderCardTextLambda(selected).Content()
            // Tapping outside the menu closes it through the same flag.
            DropdownMenu(expanded = isDialogOpen(menuOpen), onDismissRequest = { setFlagValue(menuOpen, false) }) {
                // renderMenuItems runs in the DropdownMenu's column scope, which is passed as
                // this.
                ProviderCardMenuLambda(providers, onSelect, menuOpen).renderMenuItems(this)
            }
        }
    }

    @Composable
    private fun KeyRow(type: AdType, key: String, onKeyChanged: (String) -> Unit, fill: Boolean, onFillChanged: (Boolean) -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field shows key from state, so typed text appears only once the view model puts
            // it back into uiState; weight(1f) gives the field the width the checkbox and its
            // label leave free.
            TextField(value = key, onValueChange = onKeyChanged, modifier = Modifier.weight(1f),
                label = { Text(type.getDisplayName() + " key") })
            // The checkbox only reports the click; it stays unchanged until the view model updates
            // the fill flag in state.
            Checkbox(checked = fill, onCheckedChange = onFillChanged)
            Text("Fill")
        }
    }

    /**
     * Shared composable lambdas, stored once so callers pass the same instance instead of building a
     * new lambda each time.
     *
     * RowScope receivers let these sit directly in a Row slot; the scope is passed on but not used
     * for layout.
     */
    val adsSdkConfigsTitle: @Composable RowScope.() -> Unit =
        { AdsSdkConfigsTitle.Content(this) }

    /**
     * Same wrapping as adsSdkConfigsTitle: the Row scope is handed to the label's Content.
     */
    val resetDefaultsLabel: @Composable RowScope.() -> Unit =
        { ResetDefaultsLabel.Content(this) }

    val applovinDebugTitle: @Composable RowScope.() -> Unit =
        { ApplovinDebugTitle.Content(this) }

    val applovinCreativeTitle: @Composable RowScope.() -> Unit =
        { ApplovinCreativeTitle.Content(this) }

    /**
     * Unlike the button contents above, these four take no RowScope receiver and render their
     * label's Content with no arguments.
     */
    val preloadAmountLabel: @Composable () -> Unit = { PreloadAmountLabel.Content() }

    val failThresholdLabel: @Composable () -> Unit = { FailThresholdLabel.Content() }

    val backFillDelayLabel: @Composable () -> Unit = { BackFillDelayLabel.Content() }

    val initialBackFillDelayLabel: @Composable () -> Unit = { InitialBackFillDelayLabel.Content() }
}
