/*
 * Binds a CoverItemViewModel to a cloud album cover cell. Four observables on the item are watched
 * as local fields 0 to 3 (selected, checked, hasVideos, videos), each with its own dirty bit,
 * while setting the item (0x10) or invalidating (0x20) refreshes everything. executeBindings
 * snapshots the bits and recomputes only the values whose masks match. It then applies each group
 * of view updates under that same mask, so a change to one observable redraws only its own views.
 * Selection drives the label's colour and icon and the overlay background, checked drives the
 * badge, and hasVideos swaps the title text for the label.
 */
package app.common;

import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.StaticImageView;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public class CloudClipItemBinding extends BaseCloudClipItemBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds = new SparseIntArray();

  static {
    // Views with these ids go to slots 8 and 9 of the bindings array; the rest are found through
    // their binding tags.
    viewsWithIds.put(R.id.rfCover, 8);
    viewsWithIds.put(R.id.root, 9);
  }
  // views
  private final RelativeLayout rootLayout2;
  /**
   * Bound only here, not exposed by the base class, it shows the videos text with an icon and
   * colour that depend on selection.
   */
  private final TextView labelText;
  // dirty flags: 0x1 selected, 0x2 checked, 0x4 hasVideos, 0x8 videos, 0x10 item set, 0x20 full rebind
  private long mDirtyFlags = -1L;

  public CloudClipItemBinding(DataBindingComponent bindingComponent, View root) {
    // Ten views are mapped into slots 0 to 9.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includes, viewsWithIds));
  }
  private CloudClipItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four local field slots, 0 to 3, for the four watched observables.
    super(bindingComponent, root, 4
        , (ImageView) bindings[6]
        , (TextView) bindings[2]
        , (StaticImageView) bindings[1]
        , (TextView) bindings[4]
        , (RoundRectFrameLayout) bindings[8]
        , (RelativeLayout) bindings[9]
        , (FrameLayout) bindings[7]
        , (TextView) bindings[5]
        );
    this.badgeImage.setTag(null);
    this.titleText.setTag(null);
    this.avatarImage.setTag(null);
    this.countText.setTag(null);
    // Slot 0 is the layout's root view, which later receives the item's click handler.
    this.rootLayout2 = (RelativeLayout) bindings[0];
    this.rootLayout2.setTag(null);
    this.labelText = (TextView) bindings[3];
    this.labelText.setTag(null);
    this.overlayLayout.setTag(null);
    this.nameText.setTag(null);
    setRootTag(root);
    // mDirtyFlags starts all ones and is replaced by 0x20 here, so the first pass redraws every
    // view even before an item is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      if (BR.item == variableId) {
        setItem((CoverItemViewModel) variable);
      }
      else {
        variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(CoverItemViewModel item) {
    this.item = item;
    synchronized(this) {
      // 0x10 is in every group mask (0x30 to 0x38), so a new item recomputes and reapplies every
      // view.
      this.mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers match those passed to updateRegistration in executeBindings.
    switch (localFieldId) {
      case 0 :
        return onChangeSelected((ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeChecked((ObservableBoolean) object, fieldId);
      case 2 :
        return onChangeHasVideos((ObservableBoolean) object, fieldId);
      case 3 :
        return onChangeVideos((ObservableField<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeSelected(ObservableBoolean Selected, int fieldId) {
    // Only whole-value notifications (BR._all) mark a field dirty; returning true tells the base
    // class to schedule a rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
        return true;
      }
    }
    return false;
  }
  private boolean onChangeChecked(ObservableBoolean Checked, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
        return true;
      }
    }
    return false;
  }
  private boolean onChangeHasVideos(ObservableBoolean HasVideos, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
        return true;
      }
    }
    return false;
  }
  /**
   * Marks only the label text for rebinding.
   */
  private boolean onChangeVideos(ObservableField<java.lang.String> Videos, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Snapshot and clear under the lock, so changes that arrive mid-pass set new bits and
      // trigger another pass.
      this.mDirtyFlags = 0;
    }
    CoverItemViewModel item = this.item;
    String itemVideosText = null;
    String itemTitle;
    String countTextValue;
    String titleTextValue;
    int badgeVisibility;
    int titleTextVisibility;
    int labelTextColor;
    Drawable labelTextDrawable;
    String itemAvatar;
    ValueConverter<View, Void> itemCheckClick;
    int labelTextVisibility;
    Drawable overlayLayoutBackground;

    // 0x3f covers all six input bits; when none is set, nothing is computed or applied.
    if ((dirtyFlags & 0x3fL) != 0) {
        // Example: toggling selected sets only 0x1, so 0x31 matches and only the label icon, label
        // colour and overlay background are redone.
        if ((dirtyFlags & 0x31L) != 0) {
          ObservableBoolean itemSelected;
          if (item != null) {
            // read item.selected
            itemSelected = item.getSelected();
          } else {
            itemSelected = null;
          }
          // Moves the listener to the current item's selected flag; with a null item nothing is
          // watched and selection reads as false.
          updateRegistration(0, itemSelected);
          boolean itemSelectedGet;
          if (itemSelected != null) {
            itemSelectedGet = itemSelected.get();
          } else {
            itemSelectedGet = false;
          }

          if((dirtyFlags & 0x31L) != 0) {
            if(itemSelectedGet) {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x20000L;
                }
            else {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x10000L;
                }
          }
          if(itemSelectedGet) {
                  // Selected gives the stroke colour, the yun_album_selected icon and the select
                  // shape; unselected gives white, yun_album and the unselect shape.
                  labelTextColor = getColorFromResource(this.labelText, R.color.bbq_editor_font_stroke);
              }
          else {
                  labelTextColor = getColorFromResource(this.labelText, R.color.white);
              }
          if(itemSelectedGet) {
                  labelTextDrawable = getDrawableFromResource(this.labelText, R.drawable.yun_album_selected);
              }
          else {
                  labelTextDrawable = getDrawableFromResource(this.labelText, R.drawable.yun_album);
              }
          if(itemSelectedGet) {
                  overlayLayoutBackground = getDrawableFromResource(this.overlayLayout, R.drawable.bbq_editor_shape_clip_select);
              }
          else {
                  overlayLayoutBackground = getDrawableFromResource(this.overlayLayout, R.drawable.bbq_editor_shape_clip_unselect);
              }
        } else {
          labelTextDrawable = null;
          overlayLayoutBackground = null;
          labelTextColor = 0;
        }

        // These plain properties are not observable, so they are read only when the item is
        // replaced or on a full rebind.
        if ((dirtyFlags & 0x30L) != 0) {
          int itemPlayCount;
          int itemTypeId;
          if (item != null) {
            // read item.title
            itemTitle = item.getTitle();
            // read item.playCount
            itemPlayCount = item.getPlayCount();
            // read item.avatar
            itemAvatar = item.getPic();
            // read item.checkClick
            itemCheckClick = item.getCheckClick();
            // read item.typeId
            itemTypeId = item.getTypeId();
          } else {
            itemTitle = null;
            itemAvatar = null;
            itemCheckClick = null;
            itemPlayCount = 0;
            itemTypeId = 0;
          }
          // titleText gets the play count passed through TimeFormatter.formatDuration, and
          // countText gets typeId as a decimal; a null item passes 0 to both.
          String formattedPlayCount = TimeFormatter.formatDuration(itemPlayCount);
          countTextValue = String.valueOf(itemTypeId);
          titleTextValue = String.valueOf(formattedPlayCount);
        } else {
          titleTextValue = null;
          countTextValue = null;
          itemTitle = null;
          itemAvatar = null;
          itemCheckClick = null;
        }

        if((dirtyFlags & 0x32L) != 0) {
          ObservableBoolean itemChecked;
          if (item != null) {
            // read item.checked
            itemChecked = item.getChecked();
          } else {
            itemChecked = null;
          }
          // Watched as slot 1, so checking the item later redraws only the badge.
          updateRegistration(1, itemChecked);
          boolean itemCheckedGet;
          if (itemChecked != null) {
            itemCheckedGet = itemChecked.get();
          } else {
            itemCheckedGet = false;
          }

          if((dirtyFlags & 0x32L) != 0) {
            if(itemCheckedGet) {
                    dirtyFlags |= 0x2000L;
                }
            else {
                    dirtyFlags |= 0x1000L;
                }
          }
          // The badge is visible only while checked; a null item or a null flag hides it.
          if (!itemCheckedGet) {
            badgeVisibility = View.GONE;
          } else {
            badgeVisibility = View.VISIBLE;
          }
        } else {
          badgeVisibility = 0;
        }

        if((dirtyFlags & 0x34L) != 0) {
          ObservableBoolean itemHasVideos;
          if (item != null) {
            // read item.hasVideos
            itemHasVideos = item.getHasVideos();
          } else {
            itemHasVideos = null;
          }
          updateRegistration(2, itemHasVideos);
          boolean itemHasVideosGet;
          if (itemHasVideos != null) {
            itemHasVideosGet = itemHasVideos.get();
          } else {
            itemHasVideosGet = false;
          }

          if((dirtyFlags & 0x34L) != 0) {
            if(itemHasVideosGet) {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x8000L;
                }
            else {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x4000L;
                }
          }
          // Example: hasVideos true hides titleText and shows labelText; false or no item does the
          // reverse.
          titleTextVisibility = itemHasVideosGet?View.GONE:View.VISIBLE;
          labelTextVisibility = itemHasVideosGet?View.VISIBLE:View.GONE;
        } else {
          titleTextVisibility = 0;
          labelTextVisibility = 0;
        }

        if((dirtyFlags & 0x38L) != 0) {
          ObservableField<java.lang.String> itemVideos;
          if (item != null) {
            // read item.videos
            itemVideos = item.getVideos();
          } else {
            itemVideos = null;
          }
          // Watched as slot 3, so a new videos string updates only the label text.
          updateRegistration(3, itemVideos);
          if (itemVideos != null) {
            itemVideosText = itemVideos.get();
          }
          // String.valueOf turns a null value, or a missing field, into the text "null".
          itemVideosText = String.valueOf(itemVideosText);
        }
    } else {
      itemAvatar = null;
      itemCheckClick = null;
      titleTextValue = null;
      countTextValue = null;
      labelTextDrawable = null;
      itemTitle = null;
      overlayLayoutBackground = null;
      itemVideosText = null;
      labelTextVisibility = 0;
      badgeVisibility = 0;
      titleTextVisibility = 0;
      labelTextColor = 0;
    }
    // batch finished
    if ((dirtyFlags & 0x32L) != 0) {
      // Each view group below is applied under the same mask that guarded computing its value, so
      // no value from a skipped branch reaches a view.
      this.badgeImage.setVisibility(badgeVisibility);
    }
    if ((dirtyFlags & 0x30L) != 0) {
      TextViewBindingAdapter.setText(this.titleText, titleTextValue);
      // Loads the item's pic into avatarImage through ImageBinder.
      ImageBinder.loadImage(this.avatarImage, itemAvatar, 0);
      TextViewBindingAdapter.setText(this.countText, countTextValue);
      // The whole cell's root view gets the item's checkClick handler.
      ViewBindings.setClickCallback(this.rootLayout2, itemCheckClick);
      TextViewBindingAdapter.setText(this.nameText, itemTitle);
    }
    if ((dirtyFlags & 0x34L) != 0) {
      this.titleText.setVisibility(titleTextVisibility);
      this.labelText.setVisibility(labelTextVisibility);
    }
    if ((dirtyFlags & 0x31L) != 0) {
      // Icon, text colour and overlay background change together in the single selection group.
      StringBindingAdapter.setDrawable(this.labelText, labelTextDrawable);
      this.labelText.setTextColor(labelTextColor);
      ViewBindingAdapter.setBackground(this.overlayLayout, overlayLayoutBackground);
    }
    if ((dirtyFlags & 0x38L) != 0) {
      // The label's text depends only on the videos field, while its visibility, icon and colour
      // come from the groups above.
      TextViewBindingAdapter.setText(this.labelText, itemVideosText);
    }
  }
}
