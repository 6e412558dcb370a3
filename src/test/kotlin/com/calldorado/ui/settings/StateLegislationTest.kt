/*
 * Drives the US state privacy flow under Robolectric. The settings screen opens a bottom sheet of
 * states, and the picked state starts StateLegislationActivity. That screen's switch stores the
 * sale opt-out and reports each change to the dialogResult callback. The second test checks that
 * StringUtil.linkify removes the ### markers and makes each marked run its own ClickableSpan.
 */
package com.calldorado.ui.settings

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.optin.OptinApi
import com.calldorado.optin.PreferencesManager
import com.calldorado.optin.model.USLegislationMode
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StateLegislationTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun pickedStateOpensItsLawAndTheSwitchOfANewUserStopsTheSaleOfData() {
        // Set before buildActivity so the mode is already stored when the settings screen is
        // created.
        PreferencesManager.getInstance(app).setTestLegislation(USLegislationMode.US)
        val results = mutableListOf<Boolean>()
        // Each onResult value is appended in order, so the last assertion checks both the count
        // and the sequence: one false when the switch turns on, then one true when it turns off.
        CalldoradoApplication.getInstance(app).dialogResult = object : Calldorado.USALegislationDialogResult {
            override fun onResult(accepted: Boolean) { results += accepted }
        }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<TextView>(R.id.cdo_state_privacy_rights).performClick()
        // Runs the pending main-looper tasks so the dialog opened by the click exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.cdo_usa_legislation_rv)
        // A RecyclerView that was never measured and laid out has no view holders, so the lookup
        // below would return null. The 3000-pixel height must be enough for row 5 to be laid out,
        // or the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        // Adapter position 5 is the sixth row, which the assertion below expects to be Texas.
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        sheet.findViewById<TextView>(R.id.state_accept_btn).performClick()

        // The intent that settings started is reused to build the state screen, so the
        // selectedState extra reaches it as the app sent it.
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals("Texas", intent.getStringExtra("selectedState"))
        val screen = Robolectric.buildActivity(StateLegislationActivity::class.java, intent).setup().get()
        assertEquals("Texas Personal Privacy and Security Act (TDPSA)", screen.findViewById<TextView>(R.id.body_title).text.toString())
        val toggle = screen.findViewById<SwitchCompat>(R.id.checkbox_toggle)
        assertFalse(toggle.isChecked)
        toggle.isChecked = true
        assertFalse(Calldorado.d(app))
        assertTrue(OptinApi.Legality.isSaleOptedOut(app))
        toggle.isChecked = false
        assertTrue(Calldorado.d(app))
        assertEquals(listOf(false, true), results)
    }

    @Test
    fun everyMarkedPartOfALawTextBecomesItsOwnLink() {
        // Each pair of ### markers encloses one link text. The result is cast to Spanned so its
        // spans can be read.
        val text = StringUtil.linkify(app, "Read ###terms### and ###privacy###.", LinkifyModel("###", "https://legal.example/", null)) as Spanned
        assertEquals("Read terms and privacy.", text.toString())
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        // Sorting keeps the check independent of the order in which getSpans returns the spans.
        assertEquals(listOf("privacy", "terms"), links.sorted())
    }
}
