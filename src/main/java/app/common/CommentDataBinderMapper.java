/*
 * Maps the four comment item layouts to their binding classes for the data-binding framework. A
 * layout resource id is first turned into a local index from 1 to 4 through a sparse array. The
 * root view's tag is then checked against the expected layout tag before the matching binding is
 * built, and layouts outside the map yield null. collectDependencies lists four further mappers.
 */
package app.common;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class CommentDataBinderMapper extends DataBinderMapper {

  /**
   * SparseIntArray returns 0 for an absent key, which is why an index of 0 or less means the
   * layout is not handled here.
   */
  private static final SparseIntArray LAYOUT_ID_MAP = new SparseIntArray(4);

  static {
    LAYOUT_ID_MAP.put(R.layout.bbq_comment_primary_comment_item, 1);
    LAYOUT_ID_MAP.put(R.layout.bbq_comment_primary_loading_item, 2);
    LAYOUT_ID_MAP.put(R.layout.bbq_comment_secondary_comment_item, 3);
    LAYOUT_ID_MAP.put(R.layout.bbq_comment_secondary_loading_item, 4);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Data-binding roots carry a tag naming their layout; a view without one cannot be matched
      // to a binding.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case 1: {
          // Example: a view inflated from the primary comment item layout gives index 1, and its
          // tag must equal this exact string or an IllegalArgumentException reports the tag that
          // was received.
          if ("layout/bbq_comment_primary_comment_item_0".equals(tag)) {
            return new CommentUserTagsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_comment_primary_comment_item is invalid. Received: " + tag);
        }
        case 2: {
          if ("layout/bbq_comment_primary_loading_item_0".equals(tag)) {
            return new CommentTabBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_comment_primary_loading_item is invalid. Received: " + tag);
        }
        case 3: {
          if ("layout/bbq_comment_secondary_comment_item_0".equals(tag)) {
            return new CommentItemBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_comment_secondary_comment_item is invalid. Received: " + tag);
        }
        case 4: {
          if ("layout/bbq_comment_secondary_loading_item_0".equals(tag)) {
            return new CommentTitleBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_comment_secondary_loading_item is invalid. Received: " + tag);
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
    int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for exactly the four mappers added below.
    List<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(4);
    mappers.add(new LibraryBinderMapper());
    mappers.add(new SharedBinderMapper());
    mappers.add(new ModuleBinderMapper());
    mappers.add(new FeatureBinderMapper());
    return mappers;
  }
}
