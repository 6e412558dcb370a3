/*
 * Drives the template editor from the drawer's list. It adds a template and copies its text to the
 * clipboard, saves it and expects it at the top of the list, then edits its title. titles lays out
 * the RecyclerView so that its rows exist, and editor starts NewTemplateActivity from the intent
 * the clicked view fired and fills both fields.
 */
package info.myapp.allemailaccess.templates

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.templates.ui.NewTemplateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TemplateEditorTest {

    /**
     * Robolectric runs no real layout pass, so the list is measured and laid out at 1080×1920 by
     * hand to create its row views. Only children with the template_view id are counted as
     * templates.
     */
    private fun titles(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.template_list_view)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.id == R.id.template_view }
            .map { it.findViewById<TextView>(R.id.templateTitleTextView).text.toString() }
    }

    private fun editor(main: MainActivity, open: View, title: String, content: String): NewTemplateActivity {
        open.performClick()
        // The editor is built from the intent the click started, so a row's extras reach it.
        val editor = Robolectric.buildActivity(NewTemplateActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        editor.findViewById<EditText>(R.id.titleEditText).setText(title)
        editor.findViewById<EditText>(R.id.contentEditText).setText(content)
        return editor
    }

    @Test
    fun addEditAndCopyThroughTheEditor() {
        val main = startMain()
        main.findViewById<View>(R.id.nav_item_contacts).performClick()
        // A fresh start holds the two seeded templates.
        assertTrue(idleUntil { titles(main).size == 2 })

        val added = editor(main, main.findViewById(R.id.add_template_layout), "Thanks", "Thank you!")
        // Copy puts the content field's text on the clipboard, before the template is saved.
        added.findViewById<View>(R.id.copyBtn).performClick()
        val clip = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Thank you!", clip.primaryClip!!.getItemAt(0).text.toString())
        added.findViewById<View>(R.id.saveBtn).performClick()
        // Saving finishes the editor, and the new template appears first, which makes three in
        // all.
        assertTrue(idleUntil { added.isFinishing && titles(main).size == 3 })
        assertEquals("Thanks", titles(main)[0])

        val list = main.findViewById<RecyclerView>(R.id.template_list_view)
        // The first template row is the one just added.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.id == R.id.template_view }
        val edited = editor(main, row, "Thanks a lot", "Thank you!")
        edited.findViewById<View>(R.id.saveBtn).performClick()
        // The edit keeps the list's order and changes only the first title. The seeded templates
        // stay after it.
        assertTrue(idleUntil { titles(main) == listOf("Thanks a lot", main.getString(R.string.sick_notice_template), main.getString(R.string.out_office_template)) })
    }
}
