/*
 * Binds a VideoItemViewModel to a cover tile using dirty-flag bits. Bit 1 means the image-uri
 * observable changed, bit 2 the duration observable, bit 4 a new view model and bit 8 a full
 * refresh. Three masks pick the work in executeBindings: 0xd (bits 1, 4, 8) reloads the cover, 0xc
 * (bits 4, 8) resets the click handler, and 0xe (bits 2, 4, 8) rewrites the title. The title text
 * is the model's duration formatted by ImageCacheUtil.formatSize.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableLong;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.editor.mediapicker.ui.widget.SquareSimpleDraweeView;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil;

public class CoverBinding extends CoverBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * No views are looked up by id; all three come from the slots filled by mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 8.
     */
    private long mDirtyFlags = -1;

    private final RelativeLayout mContainer;

    public CoverBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills 3 slots, cast as 0 container, 1 cover, 2 title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CoverBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2: slot 0 holds the image-uri observable and slot 1 the duration
        // observable.
        super(bindingComponent, root, 2,
                (SquareSimpleDraweeView) bindings[1], (TextView) bindings[2]);
        this.mContainer = (RelativeLayout) bindings[0];
        this.mContainer.setTag(null);
        this.cover.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 8 falls in all three masks, 0xd, 0xc and 0xe, so every view is bound on the
            // first pass.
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
        // The view model is accepted under the BR.item id; any other id returns false.
        if (BR.item == variableId) {
            setViewModel((VideoItemViewModel) variable);
        }
        else {
            result = false;
        }
        return result;
    }


    @Override
    public void setViewModel(VideoItemViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 4 also falls in all three masks, so a new model refreshes cover, click and
            // title.
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slots match the updateRegistration calls: slot 0 is the image-uri field and slot
                // 1 is the duration field.
                return onChangeTitle((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeDuration((ObservableLong) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<String> ObservableField, int fieldId) {
        // Only whole-object changes (BR._all) mark a bit; any other field id is ignored.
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
            // The bits are copied and cleared under the lock so that updates during binding are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ValueConverter<View, Void> itemClickAction = null;
        String stringDurationString = null;
        VideoItemViewModel item = mViewModel;
        long durationLong = 0;
        ObservableField<String> itemCoverPath1 = null;
        String itemCoverPathGet = null;
        ObservableLong itemDuration = null;

        if ((dirtyFlags & 0xfL) != 0) {



                if ((dirtyFlags & 0xdL) != 0) {
                        if (item != null) {
                                // read item.imageUri
                                itemCoverPath1 = item.getImageUri();
                        }
                        // Slot 0 follows the current model's image-uri field, or nothing when the
                        // model is null.
                        updateRegistration(0, itemCoverPath1);


                        if (itemCoverPath1 != null) {
                                // read item.imageUri.get()
                                itemCoverPathGet = itemCoverPath1.get();
                        }
                }
                // The click handler is not observable, so it is re-read only for a new model or a
                // full refresh.
                if ((dirtyFlags & 0xcL) != 0) {


                        if (item != null) {
                                // read item.clickHandler
                                itemClickAction = item.getClickHandler();
                        }
                }
                if ((dirtyFlags & 0xeL) != 0) {



                        if (item != null) {
                                // read item.duration
                                itemDuration = item.getDuration();
                        }
                        // Slot 1 follows the current model's duration field.
                        updateRegistration(1, itemDuration);


                        if (itemDuration != null) {
                                // read item.duration.get()
                                durationLong = itemDuration.get();
                        }


                        // read ImageCacheUtil.formatSize(item.duration.get())
                        stringDurationString = ImageCacheUtil.formatSize(durationLong);
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

                ViewBindings.setClickCallback(this.mContainer, itemClickAction);
        }
        if ((dirtyFlags & 0xdL) != 0) {

                // The cover is loaded from the uri string read above, which may be null.
                ViewBindings.loadCover(this.cover, itemCoverPathGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {

                TextViewBindingAdapter.setText(this.title, stringDurationString);
        }
    }
}
