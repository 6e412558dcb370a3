/*
 * Renders a stateless form for ads SDK loading settings inside a caller's column. It shows four
 * numeric text fields, a preload checkbox and a selector for an AdLoadingType. Every value is
 * passed in and every edit goes back out through a callback, so the caller owns the state and must
 * recompose with new values before any input appears. The only shared state is the dropdown's open
 * flag. The selector box sets it true through AdsDebugComposables.setFlagValue, and dismissing the
 * menu or picking an entry sets it false.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType

/**
 * Going by their labels, the first to fourth values are the preload amount, fail threshold,
 * backfill delay and initial backfill delay. They stay Strings here and are never parsed, so the
 * caller must cope with empty or non-numeric text.
 */
@Composable
fun ColumnScope.AdsSdkConfigDialogContent(
    firstValue: String,
    onFirstFieldChanged: (String) -> Unit,
    secondValue: String,
    onSecondFieldChanged: (String) -> Unit,
    thirdValue: String,
    onThirdFieldChanged: (String) -> Unit,
    fourthValue: String,
    onFourthFieldChanged: (String) -> Unit,
    preloadEnabled: Boolean,
    onPreloadChanged: (Boolean) -> Unit,
    menuOpen: MutableState<Boolean>,
    item: AdLoadingType,
    items: List<AdLoadingType>,
    onItemClick: (AdLoadingType) -> Unit
) {
    // Vertical scrolling keeps every control reachable when the screen is short or the soft
    // keyboard covers part of it.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .fillMaxWidth()
            .padding(
                start = 10.dp,
                top = 15.dp,
                end = 10.dp,
                bottom = 15.dp
            )
    ) {
        // KeyboardType.Number only picks the soft keyboard layout. Pasted or typed text still
        // reaches onFirstFieldChanged unfiltered, including an empty string after clearing.
        TextField(
            value = firstValue,
            onValueChange = { onFirstFieldChanged(it) },
            modifier = Modifier.padding(
                bottom = 15.dp
            ),
            label = AdsDebugComposables.preloadAmountLabel,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            )
        )
        TextField(
            value = secondValue,
            onValueChange = { onSecondFieldChanged(it) },
            modifier = Modifier.padding(
                bottom = 15.dp
            ),
            label = AdsDebugComposables.failThresholdLabel,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            )
        )
        TextField(
            value = thirdValue,
            onValueChange = { onThirdFieldChanged(it) },
            modifier = Modifier.padding(
                bottom = 15.dp
            ),
            label = AdsDebugComposables.backFillDelayLabel,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            )
        )
        TextField(
            value = fourthValue,
            onValueChange = { onFourthFieldChanged(it) },
            modifier = Modifier.padding(
                bottom = 15.dp
            ),
            label = AdsDebugComposables.initialBackFillDelayLabel,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            )
        )
        Row(
            modifier = Modifier.padding(bottom = 15.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox shows preloadEnabled, so a tap visibly changes it only after the caller
            // feeds back the new value.
            Checkbox(
                checked = preloadEnabled,
                onCheckedChange = { onPreloadChanged(it) }
            )
            Text(
                text = "Is preloading enabled"
            )
        }
        // Shows the selected option; tapping it opens the dropdown below
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(bottom = 15.dp)
                .background(Color.Gray)
                .clickable {
                    // The whole box is the click target. Because padding comes before background
                    // in the chain, the 60dp height yields a 45dp gray area with a 15dp gap below
                    // it.
                    AdsDebugComposables.setFlagValue(
                        menuOpen,
                        true
                    )
                },
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name all width left over after the arrow, keeping the arrow
                // at the right edge. The text is the caller's current item, which changes only
                // when the caller passes a new one.
                Text(
                    text = item.name,
                    modifier = Modifier.padding(start = 17.dp).weight(1f)
                )

                Image(
                    painter = painterResource(android.R.drawable.arrow_down_float),
                    contentDescription = "",
                    modifier = Modifier.padding(end = 17.dp)
                )
            }
            // The menu sits inside the Box so it anchors to the selector. Its expanded state is
            // read from menuOpen through isDialogOpen, so it stays shown on every recomposition
            // while the flag is true.
            DropdownMenu(
                expanded = AdsDebugComposables.isDialogOpen(menuOpen),
                onDismissRequest = {
                    AdsDebugComposables.setFlagValue(
                        menuOpen,
                        false
                    )
                }
            ) {
                // The menu has one entry per element of items in list order, including the current
                // selection, and an empty list gives an empty menu. onItemClick runs before the
                // flag is cleared, so the caller receives the choice before the menu closes.
                items.forEach { listItem ->
                    DropdownMenuItem(
                        text = {
                            Text(listItem.name)
                        },
                        onClick = {
                            onItemClick(listItem)
                            AdsDebugComposables.setFlagValue(
                                menuOpen,
                                false
                            )
                        }
                    )
                }
            }
        }
    }
}
