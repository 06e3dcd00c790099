/*
 * Maps the app's four data-binding layouts to their generated binding classes. A layout resource
 * id is first turned into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder
 * then checks the root view's tag before it builds the binding. getLayoutId goes the other way,
 * from tag to resource id, and convertBrIdToString names the binding variable ids.
 * collectDependencies adds the library's base-adapter mapper alongside this one.
 */
package ca.lorrolio.maxinran.converstory;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ca.lorrolio.maxinran.converstory.binding.AdBindingImpl;
import ca.lorrolio.maxinran.converstory.binding.PlayerBindingImpl;
import ca.lorrolio.maxinran.converstory.binding.SettingsBindingImpl;
import ca.lorrolio.maxinran.converstory.binding.WebViewBindingImpl;

import com.converstory.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get answers 0 for a missing key, so 0 is
   * kept to mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 2;

  private static final int LAYOUT_FRAGMENTSETTING = 3;

  private static final int LAYOUT_ITEMAD = 4;

  /**
   * Initial capacity 4 matches the four layouts put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_view, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_setting, LAYOUT_FRAGMENTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ad, LAYOUT_ITEMAD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means the layout id is unknown here, so the method falls through to the null
    // return without reading the view's tag.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact root tag "layout/<name>_0". Any other non-null tag throws
      // rather than binding the wrong class; for example, an activity_main id with the tag
      // "layout/item_ad_0" throws IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new PlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_web_view_0".equals(tag)) {
            return new WebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTING: {
          if ("layout/fragment_setting_0".equals(tag)) {
            return new SettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAD: {
          if ("layout/item_ad_0".equals(tag)) {
            return new AdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_ad is invalid. Received: " + tag);
        }
      }
    }
    // Null is the answer for any layout id not in the lookup table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout this only checks that the first view has a tag, and otherwise still
    // answers null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tag "layout/<name>_0" names the layout; any other tag answers 0.
    if (tag == null) {
      // The null check comes before the switch because a switch on a null String throws
      // NullPointerException.
      return 0;
    }
    switch (tag) {
      case "layout/activity_main_0": return R.layout.activity_main;
      case "layout/activity_web_view_0": return R.layout.activity_web_view;
      case "layout/fragment_setting_0": return R.layout.fragment_setting;
      case "layout/item_ad_0": return R.layout.item_ad;
    }
    // An unrecognised tag answers 0, the same value the lookup table uses for "not found".
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The binding variable ids: 0 stands for all of them, 1 is viewModel.
    switch (localId) {
      case 0: return "_all";
      case 1: return "viewModel";
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 holds the single dependency added on the next line.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
