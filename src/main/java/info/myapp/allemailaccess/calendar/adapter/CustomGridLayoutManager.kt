/*
 * Grid layout manager that scrolls vertically only when the base manager allows it and
 * isScrollEnabled is true.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class CustomGridLayoutManager(
    val context: Context,
    spanCount: Int
) : GridLayoutManager(context, spanCount) {

    private var isScrollEnabled = true

    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && isScrollEnabled
    }
}
