/*
 * Maps two favorites layouts to their binding classes for the data-binding runtime. A static table
 * turns a layout resource id into a small local code. getDataBinder looks that code up, checks the
 * root view's tag against the expected tag string and builds the matching Impl. Layouts missing
 * from the table yield null. collectDependencies hands the runtime five further mappers to
 * consult.
 */
package app.common;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class FavorDataBinderMapper extends DataBinderMapper {
  private static final int LAYOUT_FAVORITEMGRIDCOVER = 1;
  private static final int LAYOUT_FAVORITELOADING = 2;

  /**
   * Keyed by layout resource id. SparseIntArray.get returns 0 for a missing key, which is why both
   * local codes start at 1.
   */
  private static final android.util.SparseIntArray viewIdToLayoutId = new android.util.SparseIntArray(2);

  static {
    viewIdToLayoutId.put(R.layout.bbq_favor_item_grid_cover, LAYOUT_FAVORITEMGRIDCOVER);
    viewIdToLayoutId.put(R.layout.bbq_favor_item_loading, LAYOUT_FAVORITELOADING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = viewIdToLayoutId.get(layoutId);
    // Zero means the layout is not one of this mapper's, so it falls through to null.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag identifies which layout was inflated, so a missing tag fails loudly instead of
      // returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case  LAYOUT_FAVORITEMGRIDCOVER: {
          // Only the exact tag string ending in _0 is accepted; any other tag for a known layout
          // throws rather than returning null.
          if ("layout/bbq_favor_item_grid_cover_0".equals(tag)) {
            return new FavorItemGridCoverBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_favor_item_grid_cover is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITELOADING: {
          if ("layout/bbq_favor_item_loading_0".equals(tag)) {
            return new FavorLoadingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_favor_item_loading is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // For multi-root inflation it only checks the first view's tag on known layouts, and it
    // returns null in every case.
    if (viewIdToLayoutId.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new BaseDataBinderMapper());
    result.add(new CommonDataBinderMapper());
    result.add(new WidgetDataBinderMapper());
    result.add(new UtilsDataBinderMapper());
    result.add(new UiDataBinderMapper());
    return result;
  }
}
