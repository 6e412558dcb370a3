/*
 * Holds the views of one calendar month page, so fragment code can reach the day grid and the
 * seven weekday labels without searching the tree. The fields are final and are set once by the
 * constructor, which the subclass calls after mapping the views.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data binding for one month page: the weekday headers and the day grid.
 */
public abstract class FragmentCalendarPagerBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView calendarGridView;

  @NonNull
  public final TextView fridayTv;

  @NonNull
  public final TextView mondayTv;

  @NonNull
  public final TextView saturdayTv;

  @NonNull
  public final TextView sundayTv;

  @NonNull
  public final TextView thursdayTv;

  @NonNull
  public final TextView tuesdayTv;

  @NonNull
  public final TextView wednesdayTv;

  /**
   * The views arrive in alphabetical field order: the grid first, then the labels from Friday
   * through Wednesday, not in week order. A subclass must pass them in exactly this order.
   */
  protected FragmentCalendarPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView calendarGridView,
      TextView fridayTv,
      TextView mondayTv,
      TextView saturdayTv,
      TextView sundayTv,
      TextView thursdayTv,
      TextView tuesdayTv,
      TextView wednesdayTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarGridView = calendarGridView;
    this.fridayTv = fridayTv;
    this.mondayTv = mondayTv;
    this.saturdayTv = saturdayTv;
    this.sundayTv = sundayTv;
    this.thursdayTv = thursdayTv;
    this.tuesdayTv = tuesdayTv;
    this.wednesdayTv = wednesdayTv;
  }
}
