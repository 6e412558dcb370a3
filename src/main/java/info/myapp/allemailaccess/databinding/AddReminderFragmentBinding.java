/*
 * Holds typed references to the views of the add_reminder_fragment layout and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. Every factory
 * ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.add_reminder_fragment. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). The class is abstract: AddReminderFragmentBindingImpl
 * resolves each view and hands it to the protected constructor, after which the public final
 * fields stay fixed for the life of the binding.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import info.myapp.allemailaccess.R;
import info.myapp.allemailaccess.reminder.MapViewInScrollView;

public abstract class AddReminderFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CardView bottomSheetCard;

  @NonNull
  public final TextView buttonCopy;

  @NonNull
  public final TextView buttonDelete;

  @NonNull
  public final TextView buttonSave;

  @NonNull
  public final EditText editContent;

  @NonNull
  public final EditText editSubject;

  @NonNull
  public final FloatingActionButton fabLocation;

  @NonNull
  public final ImageView imageClose;

  /**
   * Typed as ToggleButton rather than ImageView, so callers can read its checked state through
   * this field.
   */
  @NonNull
  public final ToggleButton imageOpenCloseMap;

  @NonNull
  public final ImageView imageRemoveEmail;

  @NonNull
  public final LinearLayout linearAddEmail;

  @NonNull
  public final LinearLayout linearContinue;

  @NonNull
  public final LinearLayout linearEmailProvider;

  @NonNull
  public final ListView listSuggestions;

  /**
   * Uses the project's MapViewInScrollView type, so the subclass cast fails if the layout declares
   * any other view class here.
   */
  @NonNull
  public final MapViewInScrollView mapView;

  @NonNull
  public final SearchView searchLocation;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView textEmailTitle;

  @NonNull
  public final TextView textLocationTitle;

  @NonNull
  public final TextView textMainTitle;

  @NonNull
  public final TextView textReminderTitle;

  @NonNull
  public final TextView textSelectedEmail;

  /**
   * Receives every view already found and cast by the subclass and stores it in parameter order;
   * _bindingComponent and _localFieldCount go straight to ViewDataBinding.
   */
  protected AddReminderFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView bottomSheetCard, TextView buttonCopy, TextView buttonDelete, TextView buttonSave,
      EditText editContent, EditText editSubject, FloatingActionButton fabLocation,
      ImageView imageClose, ToggleButton imageOpenCloseMap, ImageView imageRemoveEmail,
      LinearLayout linearAddEmail, LinearLayout linearContinue, LinearLayout linearEmailProvider,
      ListView listSuggestions, MapViewInScrollView mapView, SearchView searchLocation,
      View separator, TextView textEmailTitle, TextView textLocationTitle, TextView textMainTitle,
      TextView textReminderTitle, TextView textSelectedEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetCard = bottomSheetCard;
    this.buttonCopy = buttonCopy;
    this.buttonDelete = buttonDelete;
    this.buttonSave = buttonSave;
    this.editContent = editContent;
    this.editSubject = editSubject;
    this.fabLocation = fabLocation;
    this.imageClose = imageClose;
    this.imageOpenCloseMap = imageOpenCloseMap;
    this.imageRemoveEmail = imageRemoveEmail;
    this.linearAddEmail = linearAddEmail;
    this.linearContinue = linearContinue;
    this.linearEmailProvider = linearEmailProvider;
    this.listSuggestions = listSuggestions;
    this.mapView = mapView;
    this.searchLocation = searchLocation;
    this.separator = separator;
    this.textEmailTitle = textEmailTitle;
    this.textLocationTitle = textLocationTitle;
    this.textMainTitle = textMainTitle;
    this.textReminderTitle = textReminderTitle;
    this.textSelectedEmail = textSelectedEmail;
  }

  /**
   * Uses the default binding component. With attachToRoot false, the parent only supplies layout
   * parameters and the caller must add getRoot() to it.
   */
  @NonNull
  public static AddReminderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the component as a plain Object, together with the layout id, to inflateInternal, which
   * inflates the layout and returns the matching binding.
   */
  @Deprecated
  @NonNull
  public static AddReminderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AddReminderFragmentBinding>inflateInternal(inflater, R.layout.add_reminder_fragment, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so no container layout parameters are applied until the root is added
   * somewhere.
   */
  @NonNull
  public static AddReminderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the four-argument inflate with root null and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static AddReminderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AddReminderFragmentBinding>inflateInternal(inflater, R.layout.add_reminder_fragment, null, false, component);
  }

  /**
   * Wraps an existing view inflated from add_reminder_fragment, using the default component.
   */
  public static AddReminderFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the view came from add_reminder_fragment, since the layout id passed here is
   * fixed.
   */
  @Deprecated
  public static AddReminderFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (AddReminderFragmentBinding)bind(component, view, R.layout.add_reminder_fragment);
  }
}
