/*
 * Checks the template list reached from the drawer. It shows the two seeded templates and the
 * ad-free banner, a row opens NewTemplateActivity, and the add button opens it with no "template"
 * extra. Deleting a row after confirming leaves one template. A second MainActivity then shows
 * that the defaults are seeded only once and not restored. Rows are found by laying out the
 * RecyclerView by hand, since no layout pass runs on its own.
 */
package info.myapp.allemailaccess.templates

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.templates.ui.NewTemplateActivity
import info.myapp.allemailaccess.templates.ui.TemplateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TemplateListTest {

    @Test
    fun drawerShowsSeededTemplatesOpensEditorAndDeletesAndSeedsOnce() {
        val main = startMain()
        main.findViewById<android.view.View>(R.id.nav_item_contacts).performClick()
        // The result is not asserted. This only waits for the fragment, and the row check below
        // fails if it never appears.
        idleUntil { main.supportFragmentManager.fragments.any { it is TemplateFragment } }
        val list = main.findViewById<RecyclerView>(R.id.template_list_view)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.id == R.id.template_view }
        fun titles() = rows().map { it.findViewById<TextView>(R.id.templateTitleTextView).text.toString() }
        // The layout is repeated on each pass, since rows are created only after the adapter gets
        // its data.
        assertTrue(idleUntil { list.measure(0, 0); list.layout(0, 0, 1080, 1920); titles().size == 2 })
        assertEquals(listOf(main.getString(R.string.sick_notice_template), main.getString(R.string.out_office_template)), titles())
        // No purchase is set here, so the ad-free banner is visible.
        assertEquals(android.view.View.VISIBLE, main.findViewById<android.view.View>(R.id.ad_free_banner).visibility)

        rows()[0].performClick()
        // A row tap opens the editor.
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(NewTemplateActivity::class.java.name, edit.component?.className)
        main.findViewById<android.view.View>(R.id.add_template_layout).performClick()
        // The add button gives the editor no "template" extra, so it starts a new template.
        assertTrue(shadowOf(main).nextStartedActivity.getSerializableExtra("template") == null)

        // Deletes the first row, the sick notice template. Its confirmation dialog is an AppCompat
        // AlertDialog.
        rows()[0].findViewById<android.view.View>(R.id.delete).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { list.layout(0, 0, 1080, 1920); titles() == listOf(main.getString(R.string.out_office_template)) })

        // Seeded once: a new screen does not bring the deleted default back.
        val again = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This MainActivity is built directly, without the splash, and reads the same stored
        // templates.
        again.findViewById<android.view.View>(R.id.nav_item_contacts).performClick()
        // A condition that never holds makes this a fixed 1.5 s wait. The false result is ignored.
        idleUntil(1500) { false }
        val list2 = again.findViewById<RecyclerView>(R.id.template_list_view)
        list2.measure(0, 0); list2.layout(0, 0, 1080, 1920)
        // Only the one remaining template is shown, so the deleted default was not seeded again.
        assertEquals(1, (0 until list2.childCount).count { list2.getChildAt(it).id == R.id.template_view })
    }
}
