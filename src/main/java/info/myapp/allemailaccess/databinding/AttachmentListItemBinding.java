/*
 * Gives typed access to the five views of attachment_list_item and offers static factories that
 * inflate that layout or wrap an existing view. Every path ends in ViewDataBinding.inflateInternal
 * or ViewDataBinding.bind with R.layout.attachment_list_item, and the overloads without a
 * component use DataBindingUtil.getDefaultComponent(). AttachmentListItemBindingImpl fills the
 * protected constructor, so the public final fields are fixed once the binding exists.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

public abstract class AttachmentListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView attachmentDetails;

  @NonNull
  public final ImageView attachmentIcon;

  @NonNull
  public final ImageView attachmentMore;

  @NonNull
  public final TextView attachmentTitle;

  /**
   * The subclass fills this from slot 0, so it is the same view as the layout root.
   */
  @NonNull
  public final LinearLayout templateView;

  protected AttachmentListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView attachmentDetails, ImageView attachmentIcon, ImageView attachmentMore,
      TextView attachmentTitle, LinearLayout templateView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.attachmentDetails = attachmentDetails;
    this.attachmentIcon = attachmentIcon;
    this.attachmentMore = attachmentMore;
    this.attachmentTitle = attachmentTitle;
    this.templateView = templateView;
  }

  /**
   * With attachToRoot false, the caller must add getRoot() to the parent itself.
   */
  @NonNull
  public static AttachmentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the component object and the layout id to inflateInternal, which inflates the layout
   * and returns the matching binding.
   */
  @Deprecated
  @NonNull
  public static AttachmentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AttachmentListItemBinding>inflateInternal(inflater, R.layout.attachment_list_item, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no container layout parameters are applied.
   */
  @NonNull
  public static AttachmentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AttachmentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AttachmentListItemBinding>inflateInternal(inflater, R.layout.attachment_list_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from attachment_list_item, using the default component.
   */
  public static AttachmentListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AttachmentListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (AttachmentListItemBinding)bind(component, view, R.layout.attachment_list_item);
  }
}
