/*
 * Drives the after-call screen under Robolectric. The first test finds the games card's Compose
 * content inside CallerIdActivity, sends it a synthetic tap, and checks two things: the view
 * intent that was started and the click counter stored in prefs. The second test registers a
 * DeviceInteractableReceiver, sends two user-present broadcasts and checks that they produce
 * exactly one callback.
 */
package com.calldorado.ui

import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.ui.aftercall.CallerIdActivity
import com.calldorado.ui.aftercall.DeviceInteractableReceiver
import com.calldorado.ui.views.GameZopCardLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AftercallGamesCardTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Searches depth first and returns the first view that is an instance of type, the root
     * included. Only ViewGroups are descended into, and null means nothing in the tree matched.
     */
    private fun find(view: View, type: Class<*>): View? =
        if (type.isInstance(view)) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    @Test
    fun tappingTheGamesCardOpensTheGamesPageAndCountsTheClick() {
        val activity = Robolectric.buildActivity(CallerIdActivity::class.java).setup().get()
        val card = find(activity.window.decorView, GameZopCardLayout::class.java)!!
        val compose = find(card, ComposeView::class.java)!!
        // Idling the main looper lets pending layout and composition run before the touch.
        // Otherwise compose.width can still be 0, which would put the tap at x = 0.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val now = SystemClock.uptimeMillis()
        val x = compose.width / 2f
        // A DOWN and an UP at the same point, 50 ms apart, make a click. y = 10 places the tap 10
        // px from the top of the Compose view.
        compose.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10f, 0))
        compose.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10f, 0))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // nextStartedActivity pops the first intent this activity started. If nothing was started
        // it is null, and the next line throws.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(app.getString(com.calldorado.android.R.string.cdo_gamezop_url), opened.dataString)
        // The counter is read with a default of 0, so 1 means exactly one increment, from this
        // tap.
        assertEquals(1, Calldorado.prefs(app).getInt("event_aftercall_click_gamezop", 0))
    }

    @Test
    fun userPresentCallsBackOnceAndUnregisters() {
        var calls = 0
        DeviceInteractableReceiver { calls++ }.register(app)
        // The second broadcast must not raise calls past 1, which shows the receiver stops
        // reacting after the first one.
        repeat(2) {
            app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        assertEquals(1, calls)
    }
}
