/*
 * Holds the month title and the month ViewPager2 as final fields, handed in once by a subclass. It
 * has no variables or methods of its own, so callers obtain it from the data binding runtime and
 * read the two views directly.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Data binding for the calendar host: the month title and the month pager.
 */
public abstract class FragmentCalendarBinding extends ViewDataBinding {
  @NonNull
  public final TextView calendarTvMonth;

  @NonNull
  public final ViewPager2 calendarViewPager;

  protected FragmentCalendarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView calendarTvMonth,
      ViewPager2 calendarViewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarTvMonth = calendarTvMonth;
    this.calendarViewPager = calendarViewPager;
  }
}
