/*
 * A binding with no variables or observables: it only looks up views, so every binding hook
 * returns at once.
 */
package com.calldorado.optin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.calldorado.optin.R;

public class PageWelcomeBindingImpl extends PageWelcomeBinding {

  /**
   * Each lookup is findViewById on the given root, so an id missing from the layout gives null for
   * that field instead of an error.
   */
  public PageWelcomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0,
        root.findViewById(R.id.H),
        root.findViewById(R.id.content1_tv),
        root.findViewById(R.id.content22_tv),
        root.findViewById(R.id.content32_tv),
        root.findViewById(R.id.content4_tv),
        root.findViewById(R.id.content_more1_tv),
        root.findViewById(R.id.content_more2_tv),
        root.findViewById(R.id.legislation1_tv),
        root.findViewById(R.id.legislation2_tv),
        root.findViewById(R.id.content_accept_btn),
        root.findViewById(R.id.V));
    // Clears any tag left on the root before setRootTag stores this binding there.
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for any id, but the variable is not kept.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
