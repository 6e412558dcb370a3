/*
 * Gives the event editor typed access to its title and description fields, the date and time texts
 * with their containers, three buttons and the ad area. The ad area is a nested
 * CalendarDetailsNativeAdViewBinding, so callers reach the placeholder and the ad frame through
 * adAdView. The constructor that the concrete binding calls sets every field once. The class adds
 * no variables or lookup methods.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding for the event editor: title, date, time range, description, ad area and buttons.
 */
public abstract class FragmentCalendarEventDetailsBinding extends ViewDataBinding {
  /**
   * This nested binding exposes the placeholder view and the ad frame as its own fields.
   */
  @NonNull
  public final CalendarDetailsNativeAdViewBinding adAdView;

  @NonNull
  public final Button calendarBtnCancel;

  @NonNull
  public final Button calendarBtnCancelWithoutChange;

  @NonNull
  public final Button calendarBtnSave;

  @NonNull
  public final EditText calendarDescriptionEt;

  @NonNull
  public final TextView calendarEventTimeTv;

  @NonNull
  public final ConstraintLayout dateCl;

  @NonNull
  public final TextView eventDateTimeTv;

  @NonNull
  public final EditText eventTileTv;

  @NonNull
  public final ConstraintLayout timePickerCl;

  protected FragmentCalendarEventDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CalendarDetailsNativeAdViewBinding adAdView,
      Button calendarBtnCancel,
      Button calendarBtnCancelWithoutChange,
      Button calendarBtnSave,
      EditText calendarDescriptionEt,
      TextView calendarEventTimeTv,
      ConstraintLayout dateCl,
      TextView eventDateTimeTv,
      EditText eventTileTv,
      ConstraintLayout timePickerCl) {
    // The base class receives the root and the observable field count before any view is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.adAdView = adAdView;
    this.calendarBtnCancel = calendarBtnCancel;
    this.calendarBtnCancelWithoutChange = calendarBtnCancelWithoutChange;
    this.calendarBtnSave = calendarBtnSave;
    this.calendarDescriptionEt = calendarDescriptionEt;
    this.calendarEventTimeTv = calendarEventTimeTv;
    this.dateCl = dateCl;
    this.eventDateTimeTv = eventDateTimeTv;
    this.eventTileTv = eventTileTv;
    this.timePickerCl = timePickerCl;
  }
}
