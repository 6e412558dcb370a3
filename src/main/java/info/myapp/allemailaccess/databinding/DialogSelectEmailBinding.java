/*
 * Gives the select email dialog typed access to its list, title, OK and cancel texts, and two
 * separators, plus a SelectEmailViewModel variable. The view fields are fixed at construction. The
 * view model is kept in mViewModel, which getViewModel reads back. inflate and bind go through
 * DataBindingUtil's default component and the dialog_select_email layout id.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import info.myapp.allemailaccess.R;
import info.myapp.allemailaccess.reminder.screens.select_email.SelectEmailViewModel;

/**
 * Binding for the dialog_select_email layout, with its viewModel variable.
 */
public abstract class DialogSelectEmailBinding extends ViewDataBinding {
  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textOk;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final View topSeparator;

  /**
   * This field stays null until a view model is set, so getViewModel can return null.
   */
  @Nullable
  protected SelectEmailViewModel mViewModel;

  protected DialogSelectEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomSeparator, RecyclerView recyclerView, TextView textCancel, TextView textOk,
      TextView textTitle, View topSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSeparator = bottomSeparator;
    this.recyclerView = recyclerView;
    this.textCancel = textCancel;
    this.textOk = textOk;
    this.textTitle = textTitle;
    this.topSeparator = topSeparator;
  }

  /**
   * The concrete binding for this layout implements this method. getViewModel only returns what
   * that implementation stored in mViewModel.
   */
  public abstract void setViewModel(@Nullable SelectEmailViewModel viewModel);

  @Nullable
  public SelectEmailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static DialogSelectEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The type argument on inflateInternal makes its generic result this binding type without a
    // cast.
    return ViewDataBinding.<DialogSelectEmailBinding>inflateInternal(inflater, R.layout.dialog_select_email, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static DialogSelectEmailBinding bind(@NonNull View view) {
    return (DialogSelectEmailBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_select_email);
  }
}
