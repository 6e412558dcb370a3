/*
 * Gives the day agenda screen typed access to its month title, the text that switches to the grid,
 * the day's event list, the add button and the ad area. The ad area is exposed as a nested
 * CalendarNativeAdViewBinding rather than a plain view. Callers reach the loading indicator and
 * the ad container through adAdView. The subclass constructor sets every field once.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data binding for the day agenda: month title, grid button, ad area, day list and add button.
 */
public abstract class FragmentCalendarDayEventsBinding extends ViewDataBinding {
  /**
   * This nested binding gives access to the ad root, loading indicator and ad container inside the
   * ad area.
   */
  @NonNull
  public final CalendarNativeAdViewBinding adAdView;

  @NonNull
  public final Button addEventButton;

  @NonNull
  public final RecyclerView calendarDayEventRecycler;

  @NonNull
  public final TextView calendarDayEventsImgDisplayCalendarGrid;

  @NonNull
  public final TextView calendarDayEventsTvMonth;

  protected FragmentCalendarDayEventsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CalendarNativeAdViewBinding adAdView,
      Button addEventButton,
      RecyclerView calendarDayEventRecycler,
      TextView calendarDayEventsImgDisplayCalendarGrid,
      TextView calendarDayEventsTvMonth) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adAdView = adAdView;
    this.addEventButton = addEventButton;
    this.calendarDayEventRecycler = calendarDayEventRecycler;
    this.calendarDayEventsImgDisplayCalendarGrid = calendarDayEventsImgDisplayCalendarGrid;
    this.calendarDayEventsTvMonth = calendarDayEventsTvMonth;
  }
}
