/*
 * Gives fragment code typed access to the home screen list, plus factory methods that create the
 * binding. inflate builds the tree from fragment_home through the default binding component, which
 * produces the generated subclass. bind wraps a view that has already been inflated instead.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

/**
 * Data binding for fragment_home.xml; it has no variables.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  /**
   * The only mapped view; it is assigned once in the constructor and never replaced.
   */
  @NonNull
  public final RecyclerView listview;

  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView listview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listview = listview;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // inflateInternal returns the binding made for R.layout.fragment_home, and it is cast to this
    // abstract type.
    return (FragmentHomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container supplies layout params and the view is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  public static FragmentHomeBinding bind(@NonNull View view) {
    // The layout id lets the mapper choose the subclass for fragment_home.
    return (FragmentHomeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_home);
  }
}
