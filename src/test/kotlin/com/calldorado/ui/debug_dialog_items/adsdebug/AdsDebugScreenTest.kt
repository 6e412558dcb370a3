/*
 * Opens the ads debug screen through a broadcast and edits a value in its configs dialog by way of
 * the Compose semantics tree. The helpers find a node by its shown or editable text and invoke its
 * semantics actions directly, idling the main looper after each step so recomposition and state
 * updates settle. The test checks which activity was started, then checks that setting the preload
 * field updates both the AdsDebugViewModel state and what a new AdsDebugSettingsImpl reads back.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.calldorado.ui.debug_dialog_items.DebugDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsDebugScreenTest {
    /**
     * idleFor advances the looper clock by 100 ms, so delayed tasks run as well as queued ones.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Scans the merged semantics nodes under the ComposeView root. It returns the first node whose
     * Text list holds text or whose EditableText equals it, and first throws
     * NoSuchElementException when no node matches.
     */
    private fun ViewGroup.node(text: String): SemanticsNode =
        (getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(true).first {
            it.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { t -> t.text == text } == true ||
                it.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text == text
        }

    private fun ViewGroup.click(text: String) {
        // Invokes the node's OnClick lambda instead of dispatching a touch. The !! fails if the
        // action carries no lambda.
        node(text).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun testModeBroadcastOpensThePageWhoseConfigsDialogStoresTheSettings() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.sendBroadcast(Intent("cfgQWCB"))
        idle()
        // The broadcast has to start DebugDialogActivity from the application context, and
        // shadowOf(app) records that start.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DebugDialogActivity::class.java.name, opened.component!!.className)
        // Building the activity from the recorded intent gives it the same action and extras the
        // broadcast handler set.
        val activity = Robolectric.buildActivity(DebugDialogActivity::class.java, opened).setup().get()
        // Gets the AdsDebugViewModel scoped to this activity. The assertions below expect it to be
        // the instance that the screen updates.
        val vm = ViewModelProvider(activity)[AdsDebugViewModel::class.java]
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup

        content.click("AdsSdk Configs")
        (ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
            .run { node("1").config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("6")) }
        idle()
        assertEquals("6", vm.uiState.value.preloadAmount)
        // A fresh AdsDebugSettingsImpl reads "6" from getAdUnitId, which shows the edit was
        // written to storage and not only held in the view model.
        assertEquals("6", AdsDebugSettingsImpl(activity).getAdUnitId())
    }
}
