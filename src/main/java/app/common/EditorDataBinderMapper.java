/*
 * Maps the editor's layout resource ids to their data binding classes. A static table turns each
 * R.layout id into a local constant starting at 1, and getDataBinder checks the inflated root
 * view's tag against the tag expected for that layout before it constructs the binding. A layout
 * id not in the table gives null, while a known layout whose root has no tag or a different tag
 * throws. This mapper declares no dependency mappers and returns no binding for multi-root views.
 */
package app.common;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor module's binding mapper: the cloud clip list's rows (an archive's cover row, one of
 * its pages, the loading footer) and the template picker's video cells (grid and picked strip).
 */
public class EditorDataBinderMapper extends DataBinderMapper {
  private static final int LAYOUT_PRIMARYCLOUDCLIPITEM = 1;
  private static final int LAYOUT_SECONDARYCLOUDCLIPITEM = 2;
  private static final int LAYOUT_CLOUPCLIPLOADINGITEM = 3;
  private static final int LAYOUT_APPITEMVIDEO = 4;
  private static final int LAYOUT_APPSELECTITEMVIDEO = 5;

  /**
   * The capacity matches the five layouts put into the table below.
   */
  private static final android.util.SparseIntArray layoutIds = new android.util.SparseIntArray(5);

  static {
    layoutIds.put(R.layout.bbq_editor_primary_cloud_clip_item, LAYOUT_PRIMARYCLOUDCLIPITEM);
    layoutIds.put(R.layout.bbq_editor_secondary_cloud_clip_item, LAYOUT_SECONDARYCLOUDCLIPITEM);
    layoutIds.put(R.layout.bbq_editor_cloup_clip_loading_item, LAYOUT_CLOUPCLIPLOADINGITEM);
    layoutIds.put(R.layout.bbq_layout_bbq_app_item_video, LAYOUT_APPITEMVIDEO);
    layoutIds.put(R.layout.bbq_layout_bbq_app_select_item_video, LAYOUT_APPSELECTITEMVIDEO);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and the local constants start at 1, so a
    // positive result means the layout belongs to this module.
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_PRIMARYCLOUDCLIPITEM: {
          // The string literal is on the left of equals, so a tag that is not a String simply
          // fails the match and falls through to the exception.
          if ("layout/bbq_editor_primary_cloud_clip_item_0".equals(tag)) {
            return new CloudClipItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_editor_primary_cloud_clip_item is invalid. Received: " + tag);
        }
        case LAYOUT_SECONDARYCLOUDCLIPITEM: {
          if ("layout/bbq_editor_secondary_cloud_clip_item_0".equals(tag)) {
            return new ClipItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_editor_secondary_cloud_clip_item is invalid. Received: " + tag);
        }
        case LAYOUT_CLOUPCLIPLOADINGITEM: {
          if ("layout/bbq_editor_cloup_clip_loading_item_0".equals(tag)) {
            return new LoadingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_editor_cloup_clip_loading_item is invalid. Received: " + tag);
        }
        case LAYOUT_APPITEMVIDEO: {
          if ("layout/bbq_layout_bbq_app_item_video_0".equals(tag)) {
            return new CoverBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_layout_bbq_app_item_video is invalid. Received: " + tag);
        }
        case LAYOUT_APPSELECTITEMVIDEO: {
          if ("layout/bbq_layout_bbq_app_select_item_video_0".equals(tag)) {
            return new VideoCoverBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bbq_layout_bbq_app_select_item_video is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // The multi-view variant always returns null; none of the five layouts here gets a binding
    // through it.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns a new empty list on each call, so this mapper pulls in no other mappers.
    return new ArrayList<DataBinderMapper>();
  }
}
