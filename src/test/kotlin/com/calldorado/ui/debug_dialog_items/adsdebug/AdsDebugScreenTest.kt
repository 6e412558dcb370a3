package com.calldorado.ui.debug_dialog_items.adsdebug

import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.viewmodel.CreationExtras
import com.calldorado.ui.debug_dialog_items.adsdebug.compose.AdsDebugComposables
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
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun ViewGroup.node(text: String): SemanticsNode =
        (getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(true).first {
            it.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { t -> t.text == text } == true ||
                it.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text == text
        }

    private fun ViewGroup.click(text: String) {
        node(text).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun configsButtonOpensTheDialogWhoseFieldsStoreTheSettings() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val vm = AdsDebugViewModelFactory(AdsDebugSettingsImpl(activity), {}, {})
            .create(AdsDebugViewModel::class.java, CreationExtras.Empty)
        activity.setContent { AdsDebugComposables.AdsDebugScreen(vm) }
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup

        content.click("AdsSdk Configs")
        (ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
            .run { node("1").config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("6")) }
        idle()
        assertEquals("6", vm.uiState.value.preloadAmount)
        assertEquals("6", AdsDebugSettingsImpl(activity).getAdUnitId())
    }
}
