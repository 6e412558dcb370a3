// Stand-in for play-services-oss-licenses (not served by Maven Central): the open-source licences
// screen, listing the libraries named in the raw resource oss_libraries (one a line).
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = resources.getIdentifier("oss_libraries", "raw", packageName)
        val names = if (id == 0) emptyList() else resources.openRawResource(id).bufferedReader().readLines().filter { it.isNotBlank() }
        activityTitle?.let { title = it }
        // Items here do nothing when tapped, while the library's menu opens each library's licence
        // text.
        setContentView(ListView(this).apply { adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names) })
    }

    companion object {
        private var activityTitle: String? = null

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }
}
