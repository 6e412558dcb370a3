/*
 * Tests the attachments screen, which lists files in the Download folder of MediaStore, renames
 * them through a popup menu and dialog, and deletes them with an undo snackbar. Each test seeds
 * four entries into a test media provider, opens main and switches to the attachments list.
 * names() reads what the list shows, and stored() reads what the provider still holds. A delete
 * hides the row at once but removes the file only after the undo window passes or the screen is
 * left, so the two readings differ until then.
 */
package info.myapp.allemailaccess.attachments

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.templates.idleUntil
import info.myapp.allemailaccess.templates.startMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AttachmentsTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // The provider has to be installed before the inserts, which go through the content
        // resolver.
        TestMediaProvider.install()
        // DATE_MODIFIED orders the list newest first. other.txt (4) sits under Pictures and is
        // left out, so the list shows a.pdf (3), b.txt (2), c.jpg (1).
        listOf("a.pdf" to 3L, "b.txt" to 2L, "c.jpg" to 1L, "other.txt" to 4L).forEach { (name, date) ->
            RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name); put(MediaStore.MediaColumns.SIZE, 2048L)
                put(MediaStore.MediaColumns.DATE_MODIFIED, date)
                put(MediaStore.MediaColumns.RELATIVE_PATH, if (name == "other.txt") "Pictures/" else "Download/")
            })
        }
        main = startMain()
        // This drawer entry shows the attachments list.
        main.findViewById<View>(R.id.nav_item_home).performClick()
    }

    @After
    fun stop() = org.koin.core.context.stopKoin()

    private fun names(): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.attachments_list)
        // Layout creates child views only for rows that fit, and 1920 px holds every row used
        // here.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.attachment_title)?.text?.toString() }
    }

    private fun menu(name: String, item: Int) {
        val list = main.findViewById<RecyclerView>(R.id.attachments_list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.attachment_title)?.text == name }
            .findViewById<View>(R.id.attachment_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the item whose id equals the given string
        // resource id.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /**
     * Searches depth-first for the first EditText under the view.
     */
    private fun edit(v: View): EditText? = v as? EditText
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    private fun rename(name: String, to: String) {
        menu(name, R.string.attachment_rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        edit(dialog.window!!.decorView)!!.setText(to)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun undo() = main.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()

    /**
     * Restricts the query to Download/ and sorts by display name, so this order is alphabetical,
     * unlike the list's date order.
     */
    private fun stored(): List<String> = RuntimeEnvironment.getApplication().contentResolver
        .query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), "relative_path = 'Download/'", null, "_display_name")!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun listsDownloadsRenamesAndDeletesAfterTheUndoWindow() {
        assertTrue(idleUntil { names() == listOf("a.pdf", "b.txt", "c.jpg") })
        rename("b.txt", "notes.txt")
        assertTrue(idleUntil { names() == listOf("a.pdf", "notes.txt", "c.jpg") })
        menu("a.pdf", R.string.delete)
        assertTrue(idleUntil { names() == listOf("notes.txt", "c.jpg") })
        // Right after the delete, the row is gone but a.pdf is still stored.
        assertEquals(listOf("a.pdf", "c.jpg", "notes.txt"), stored())
        // Six seconds passes the undo window, after which the file is removed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(idleUntil { stored() == listOf("c.jpg", "notes.txt") })
        menu("c.jpg", R.string.delete)
        assertTrue(idleUntil { names() == listOf("notes.txt") })
        // Leaving the screen carries out a pending delete without waiting for the window to end.
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(idleUntil { stored() == listOf("notes.txt") })
    }

    @Test
    fun renameToATakenNameKeepsBothFiles() {
        assertTrue(idleUntil { names().size == 3 })
        rename("b.txt", "a.pdf")
        // A taken name gets (1) inserted before the extension instead of replacing a.pdf, and the
        // renamed file keeps b.txt's place by date.
        assertTrue(idleUntil { names() == listOf("a.pdf", "a (1).pdf", "c.jpg") })
    }

    @Test
    fun undoKeepsTheFileEvenWhenAnotherIsDeletedLater() {
        assertTrue(idleUntil { names().size == 3 })
        menu("a.pdf", R.string.delete)
        assertTrue(idleUntil { names() == listOf("b.txt", "c.jpg") })
        // Undo restores a.pdf, and the later delete of c.jpg must not remove a.pdf when its own
        // window ends.
        undo()
        assertTrue(idleUntil { names() == listOf("a.pdf", "b.txt", "c.jpg") })
        menu("c.jpg", R.string.delete)
        assertTrue(idleUntil { names() == listOf("a.pdf", "b.txt") })
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(idleUntil { stored() == listOf("a.pdf", "b.txt") })
    }
}
