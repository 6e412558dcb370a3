/*
 * Exposes the attachments screen's list and its empty-state text as final fields fixed at
 * construction. inflate builds the fragment_attachments views and binding together through
 * DataBindingUtil's default component. bind attaches a binding to views already built from that
 * layout.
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

/**
 * The class declares no variables. A subclass supplies the two views from the slots of its id map.
 */
public abstract class FragmentAttachmentsBinding extends ViewDataBinding {
  @NonNull
  public final TextView attachmentsEmpty;

  @NonNull
  public final RecyclerView attachmentsList;

  protected FragmentAttachmentsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView attachmentsEmpty, RecyclerView attachmentsList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.attachmentsEmpty = attachmentsEmpty;
    this.attachmentsList = attachmentsList;
  }

  @NonNull
  public static FragmentAttachmentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the new tree is added to root. The cast takes the runtime's binding
    // for this layout id as this type.
    return ((FragmentAttachmentsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_attachments, root, attachToRoot, DataBindingUtil.getDefaultComponent()));
  }

  public static FragmentAttachmentsBinding bind(@NonNull View view) {
    return (FragmentAttachmentsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_attachments);
  }
}
