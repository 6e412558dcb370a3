/*
 * Maps this module's four data-binding layouts to their binding classes, and back again.
 * getDataBinder turns a layout resource id into a small internal number through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the expected
 * "layout/<name>_0" form and builds the matching binding. Ids it does not know yield null, so the
 * mappers from collectDependencies can be tried instead. getLayoutId and convertBrIdToString
 * answer the reverse lookups from the two nested tables.
 */
package com.calldorado.optin;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.optin.databinding.ActivityOverlayGuide11BindingImpl;
import com.calldorado.optin.databinding.ActivityOverlayGuideBindingImpl;
import com.calldorado.optin.databinding.PageGenericBindingImpl;
import com.calldorado.optin.databinding.PageWelcomeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can only mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYOVERLAYGUIDE = 1;

  private static final int LAYOUT_ACTIVITYOVERLAYGUIDE11 = 2;

  private static final int LAYOUT_PAGEGENERIC = 3;

  private static final int LAYOUT_PAGEWELCOME = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_overlay_guide, LAYOUT_ACTIVITYOVERLAYGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_overlay_guide_11, LAYOUT_ACTIVITYOVERLAYGUIDE11);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_generic, LAYOUT_PAGEGENERIC);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_welcome, LAYOUT_PAGEWELCOME);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns the base adapters mapper plus one more DataBinderMapperImpl from a sibling package,
    // so bindings from those are found through this mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.calldorado.android.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero means the layout is not one of the four, and the method returns null instead of
    // throwing.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYOVERLAYGUIDE: {
          // Any other tag value raises IllegalArgumentException naming the received tag, so a view
          // inflated from another layout is not given this binding.
          if ("layout/activity_overlay_guide_0".equals(tag)) {
            return new ActivityOverlayGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_overlay_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOVERLAYGUIDE11: {
          if ("layout/activity_overlay_guide_11_0".equals(tag)) {
            return new ActivityOverlayGuide11BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_overlay_guide_11 is invalid. Received: " + tag);
        }
        case  LAYOUT_PAGEGENERIC: {
          if ("layout/page_generic_0".equals(tag)) {
            return new PageGenericBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for page_generic is invalid. Received: " + tag);
        }
        case  LAYOUT_PAGEWELCOME: {
          if ("layout/page_welcome_0".equals(tag)) {
            return new PageWelcomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for page_welcome is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both map to 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id that InnerBrLookup does not hold.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of the four layouts has a case in the switch below. A known layout with a tagged first
    // view therefore still returns null, while one with an untagged first view throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  private static class InnerBrLookup {
    /**
     * Index 0 holds "_all"; the other names are stored exactly as given.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "includingz");
      sKeys.put(2, "includus");
      sKeys.put(3, "onClickClass");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Each key is the same tag string that getDataBinder compares against for that layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_overlay_guide_0", R.layout.activity_overlay_guide);
      sKeys.put("layout/activity_overlay_guide_11_0", R.layout.activity_overlay_guide_11);
      sKeys.put("layout/page_generic_0", R.layout.page_generic);
      sKeys.put("layout/page_welcome_0", R.layout.page_welcome);
    }
  }
}
