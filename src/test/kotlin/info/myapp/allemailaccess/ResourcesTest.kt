/*
 * Checks that resource ids resolve through the merged resource table: an id from a library's R
 * maps back to its entry name, the app's R matches a lookup by name, and one string reached
 * through two R classes gives the same text.
 */
package info.myapp.allemailaccess

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun statsSdkIdNamesItsResourceInTheCompiledTable() {
        val id = com.pelririx.android.stats.R.xml.stats_backup_rules
        assertEquals("stats_backup_rules", context.resources.getResourceEntryName(id))
    }

    @Test
    fun libraryRReadsTheAppsResources() {
        assertEquals(R.string.app_name, context.resources.getIdentifier("app_name", "string", context.packageName))
        // The same entry is reached through the material R and through the app's R, and equal text
        // shows that both ids point at one resource.
        assertEquals(
            context.getString(com.google.android.material.R.string.abc_action_bar_home_description),
            context.getString(R.string.abc_action_bar_home_description)
        )
    }
}
