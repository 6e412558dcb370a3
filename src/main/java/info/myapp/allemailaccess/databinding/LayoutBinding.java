/*
 * Binds the search row by looking up its input and two buttons under a given root, then keeping
 * them as final fields. bind checks each view in turn. The first id it cannot find is turned into
 * a resource name and thrown as a NullPointerException. No binding is returned unless all three
 * views exist.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.myapp.allemailaccess.R;

/**
 * View binding for the search row (layout.xml): the input, the voice search and the clear buttons.
 */
public final class LayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView voiceSearchButton;

  @NonNull
  public final ImageView clearButton;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private LayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText searchInput,
      @NonNull ImageView voiceSearchButton, @NonNull ImageView clearButton) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.voiceSearchButton = voiceSearchButton;
    this.clearButton = clearButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup jump to the shared error path. id still holds
    // the id that was just tried, so the message names the first missing view.
    missingId: {
      id = R.id.searchInput;
      // findChildViewById searches the root's children and their subtrees, not the root itself.
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.voiceSearchButton;
      ImageView voiceSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceSearchButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new LayoutBinding((LinearLayout) rootView, searchInput, voiceSearchButton, clearButton);
    }
    // Resolves the numeric id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
