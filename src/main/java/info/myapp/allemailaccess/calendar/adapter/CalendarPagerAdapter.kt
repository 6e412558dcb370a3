package info.myapp.allemailaccess.calendar.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import info.myapp.allemailaccess.calendar.ui.CalendarPagerFragment

/**
 * Each page is a month offset, starting with 0..11, and can grow at either end. The host keeps the
 * list, so a pager rebuilt with its view finds its restored page at the same month.
 */
class CalendarPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, val monthIndices: MutableList<Int>) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = monthIndices.size

    // Pages are keyed by their month offset, so months put in front keep their own fragments.
    override fun getItemId(position: Int): Long = monthIndices[position].toLong()

    override fun containsItem(itemId: Long): Boolean = monthIndices.contains(itemId.toInt())

    override fun createFragment(position: Int): Fragment {
        // Builds the page from the offset, not the position, so positions stay valid after months
        // are prepended.
        return CalendarPagerFragment(monthIndices[position])
    }

    fun insert12Months() {
        // Add 12 months before the current earliest index
        val firstIndex = monthIndices.first()
        // With first offset 0 this puts -12..-1 in front, keeping the offsets in order.
        monthIndices.addAll(0, (firstIndex - 1 downTo firstIndex - 12).reversed().toList())
        // Inserted at the front, so existing pages move 12 positions to the right.
        notifyItemRangeInserted(0, 12)
    }

    fun append12Months() {
        // Add 12 months after the current latest index
        val lastIndex = monthIndices.last()
        val previousSize = monthIndices.size
        // With last offset 11 this adds 12..23 at the end.
        monthIndices.addAll(monthIndices.size, (lastIndex + 1..lastIndex + 12).toList())
        notifyItemRangeInserted(previousSize, 12)
    }
}
