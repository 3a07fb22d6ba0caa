/*
 * Binds a SelectItemViewModel to a media tile using dirty-flag bits. Bit 1 means the image-url
 * observable changed, bit 2 the duration observable, bit 4 a new item and bit 8 a full refresh.
 * Mask 0xd (bits 1, 4, 8) reloads the cover and sets the frame's visibility. Mask 0xc (bits 4, 8)
 * sets the icon's click handler, and mask 0xe (bits 2, 4, 8) writes the formatted duration into
 * the title. The views and the item field come from BaseMediaItemBinding; this class adds the
 * container and mFrame.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableLong;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.editor.mediapicker.ui.widget.SquareSimpleDraweeView;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public class VideoCoverBinding extends BaseMediaItemBinding
  {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The view with id video_wrapper fills slot 5, which is passed to the base class as a
        // RoundRectFrameLayout.
        sViewsWithIds.put(R.id.video_wrapper, 5);
    }

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 8.
     */
    private long mDirtyFlags = -1;

    private final FrameLayout mContainer;
    private final RoundRectFrameLayout mFrame;

    public VideoCoverBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills 6 slots, cast as 0 container, 1 coverImage, 2 iconImage, 3 titleText,
        // 4 mFrame, 5 wrapper.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private VideoCoverBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2: slot 0 holds the image-url observable and slot 1 the duration
        // observable.
        super(bindingComponent, root, 2,
                (SquareSimpleDraweeView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3]
                , (RoundRectFrameLayout) bindings[5]);
        this.mContainer = (FrameLayout) bindings[0];
        this.mContainer.setTag(null);
        this.mFrame = (RoundRectFrameLayout) bindings[4];
        this.mFrame.setTag(null);
        this.coverImage.setTag(null);
        this.iconImage.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 8 falls in all three masks, 0xd, 0xc and 0xe, so the first pass binds every
            // view.
            mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean result = true;
        if (BR.item == variableId) {
            // Only BR.item is handled; a value that is not a SelectItemViewModel throws
            // ClassCastException here.
            setItem((SelectItemViewModel) variable);
        }
        else {
            result = false;
        }
        return result;
    }


    @Override
    public void setItem(SelectItemViewModel item) {
        // Stores the item in the field inherited from the base class, which executeBindings reads.
        this.item = item;
        synchronized(this) {
            // Bit 4 falls in all three masks, so a new item refreshes every view.
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        // Slots match the updateRegistration calls: slot 0 is the image-url field and slot 1 is
        // the duration field.
        case 0 :
            return onChangeTitle((ObservableField<String>) object, fieldId);
        case 1 :
            return onChangeDuration((ObservableLong) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<String> ObservableField, int fieldId) {
        // Only whole-object changes (BR._all) mark a bit; other field ids return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDuration(ObservableLong ObservableLong, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock so that changes during binding wait
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ValueConverter<View, Void> itemClickHandler = null;
        String stringDurationString = null;
        long durationLong = 0;
        SelectItemViewModel item = this.item;
        int frameVisibilityVisibleIntVisibilityGONE = 0;
        ObservableField<String> itemImageUrl = null;
        String itemImageUrlGet = null;
        boolean itemImageUrlEmpty = false;
        ObservableLong itemDuration = null;

        if ((dirtyFlags & 0xfL) != 0) {



                if ((dirtyFlags & 0xdL) != 0) {
                        if (item != null) {
                                // read item.imageUrl
                                itemImageUrl = item.getImageUrl();
                        }
                        // Slot 0 follows the current item's image-url field, or nothing when the
                        // item is null.
                        updateRegistration(0, itemImageUrl);


                        if (itemImageUrl != null) {
                                // read item.imageUrl.get()
                                itemImageUrlGet = itemImageUrl.get();
                        }


                        // read TextUtils.isEmpty(item.imageUrl.get())
                        itemImageUrlEmpty = TextUtils.isEmpty(itemImageUrlGet);
                    if((dirtyFlags & 0xdL) != 0) {
                        if(itemImageUrlEmpty) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }


                        // read TextUtils.isEmpty(item.imageUrl.get()) ? View.VISIBLE : View.GONE
                        frameVisibilityVisibleIntVisibilityGONE = ((itemImageUrlEmpty) ? (View.VISIBLE) : (View.GONE));
                }
                if ((dirtyFlags & 0xeL) != 0) {



                        if (item != null) {
                                // read item.duration
                                itemDuration = item.getDuration();
                        }
                        // Slot 1 follows the current item's duration field.
                        updateRegistration(1, itemDuration);


                        if (itemDuration != null) {
                                // read item.duration.get()
                                durationLong = itemDuration.get();
                        }


                        // read ImageCacheUtil.formatSize(item.duration.get())
                        stringDurationString = ImageCacheUtil.formatSize(durationLong);
                }
                if ((dirtyFlags & 0xcL) != 0) {



                        // The click handler is not observable, so it is re-read only for a new
                        // item or a full refresh.
                        if (item != null) {
                                // read item.clickHandler
                                itemClickHandler = item.getClickHandler();
                        }
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

                this.mFrame.setVisibility(frameVisibilityVisibleIntVisibilityGONE);
                // The cover and the frame's visibility both come from the same url read, so they
                // always change together.
                ViewBindings.loadCover(this.coverImage, itemImageUrlGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {

                // Taps go to the icon image, not the container.
                ViewBindings.setClickCallback(this.iconImage, itemClickHandler);
        }
        if ((dirtyFlags & 0xeL) != 0) {

                TextViewBindingAdapter.setText(this.titleText, stringDurationString);
        }
    }
}
