/*
 * Wraps a Compose-drawn game card in a LinearLayout so View-based screens can host it. At
 * construction it reads the link URL and the card colors from the application's configuration,
 * then adds one ComposeView that renders GameZopCard. A tap on the card calls onGameZopCardClick,
 * which records a stats event and then opens the URL in a custom tab.
 */
package com.calldorado.ui.views

import android.content.Context
import android.net.Uri
import android.widget.LinearLayout
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.stats.StatsReceiver
import com.calldorado.ui.views.compose.GameZopCard

class GameZopCardLayout(context: Context) : LinearLayout(context) {

    /**
     * Kotlin runs property initializers in declaration order, so this must stay above the URL and
     * color fields, which read from it.
     */
    private val application = CalldoradoApplication.getInstance(context)

    /**
     * Passed straight to the card, which gives each of these four images an equal share of the row
     * width.
     */
    private val drawableIds = listOf(
        R.drawable.p0,
        R.drawable.q0,
        R.drawable.r0,
        R.drawable.s0
    )
    /**
     * Read once when the view is built, so a settings change made later only takes effect in a
     * newly created layout.
     */
    private val gameZopUrl = application.getConfigs().getSettings().getGameZopUrl()

    private val textColor = application.getColorCustomization().getCardTextColor()
    private val backgroundColor = application.getColorCustomization().getCardBackgroundColor()

    init {
        // Use Compose for rendering
        ComposeView(context).apply {
            // With this strategy the composition is disposed only when the view tree's lifecycle
            // owner is destroyed, not each time the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {
                MaterialTheme {
                    GameZopCard(
                        drawableIds = drawableIds,
                        textColor = textColor,
                        backgroundColor = backgroundColor,
                        onClick = this@GameZopCardLayout::onGameZopCardClick
                    )
                }
            }
        }.also { composeView ->
            addView(composeView)
        }
    }

    /**
     * Logs the click and opens the GameZop URL in a custom tab
     */
    private fun onGameZopCardClick() {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent: CustomTabsIntent = builder.build()

        // The event is sent before the launch, so the click is counted even if opening the tab
        // does not succeed.
        StatsReceiver.sendEvent(context, "aftercall_click_gamezop")
        customTabsIntent.launchUrl(context, Uri.parse(gameZopUrl))
    }

}
