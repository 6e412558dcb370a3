/*
 * Exposes the reminder screen's add image, list and two empty-state texts as typed fields. getRoot
 * is narrowed to ConstraintLayout, so callers can use its layout API without casting. inflate and
 * bind go through the default binding component, which yields the generated subclass for
 * reminder_fragment.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import info.myapp.allemailaccess.R;

/**
 * Binding for the reminder_fragment layout: the reminder list with its add button and empty texts.
 */
public abstract class ReminderFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageAddReminder;

  @NonNull
  public final RecyclerView rvReminder;

  @NonNull
  public final TextView textEmptyMsg;

  @NonNull
  public final TextView textEmptySubMsg;

  /**
   * The four views are taken in the same order as the declared fields and are never reassigned.
   */
  protected ReminderFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageAddReminder, RecyclerView rvReminder, TextView textEmptyMsg,
      TextView textEmptySubMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageAddReminder = imageAddReminder;
    this.rvReminder = rvReminder;
    this.textEmptyMsg = textEmptyMsg;
    this.textEmptySubMsg = textEmptySubMsg;
  }

  /**
   * The root is the ConstraintLayout whose maxHeight the fragment caps.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Throws ClassCastException if the inflated root is not a ConstraintLayout.
    return (ConstraintLayout) super.getRoot();
  }

  @NonNull
  public static ReminderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The type witness on inflateInternal gives the result type, so no cast is needed here.
    return ViewDataBinding.<ReminderFragmentBinding>inflateInternal(inflater, R.layout.reminder_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ReminderFragmentBinding bind(@NonNull View view) {
    // Binds an existing view inflated from reminder_fragment.
    return (ReminderFragmentBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.reminder_fragment);
  }
}
