/*
 * Holds the dialog's title, message, positive and negative text views as final fields, handed in
 * once by a subclass built from the layout. It has no variables and no inflate or bind methods of
 * its own. Callers get an instance through the data binding runtime and read the fields directly.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding for the calendar confirmation dialog: title, message and two text buttons.
 */
public abstract class DialogCalendarConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final TextView dialogCalendarMessage;

  @NonNull
  public final TextView dialogCalendarNegative;

  @NonNull
  public final TextView dialogCalendarPositive;

  @NonNull
  public final TextView dialogCalendarTitle;

  protected DialogCalendarConfirmationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dialogCalendarMessage,
      TextView dialogCalendarNegative,
      TextView dialogCalendarPositive,
      TextView dialogCalendarTitle) {
    // The base constructor receives the root and the count of observable fields before the views
    // are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogCalendarMessage = dialogCalendarMessage;
    this.dialogCalendarNegative = dialogCalendarNegative;
    this.dialogCalendarPositive = dialogCalendarPositive;
    this.dialogCalendarTitle = dialogCalendarTitle;
  }
}
