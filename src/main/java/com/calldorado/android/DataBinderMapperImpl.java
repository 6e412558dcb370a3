/*
 * Every lookup answers with no binding: null bindings, layout id 0 and no name for a BR id.
 */
package com.calldorado.android;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Data-binding mapper of the SDK's UI module (com.calldorado.android): its screens use view
 * binding only, so it maps no layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Null tells the caller that this mapper has no binding for the layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
