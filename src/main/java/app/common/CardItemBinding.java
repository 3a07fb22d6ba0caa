/*
 * Binds a ResourceItemViewModel to a card layout using dirty-flag bits. Bit 1 means the loading
 * observable changed, bit 2 means the item was replaced, and bit 4 means a full refresh. setItem
 * and the observable callback set bits and request a rebind. executeBindings takes a snapshot of
 * the bits, clears them under the lock, and updates only the views those bits cover. The loading
 * flag switches which of the two inner layouts, mInfo or mExtra, is visible.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.StaticImageView;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public class CardItemBinding extends CardItemBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The view with id root fills slot 6, which the constructor passes to the base class as
        // badge.
        sViewsWithIds.put(R.id.root, 6);
    }

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 4.
     */
    private long mDirtyFlags = -1;

    private final LinearLayout mInfo;
    private final LinearLayout mExtra;

    public CardItemBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills 7 slots, cast as 0 frame, 1 cover, 2 mInfo, 3 title, 4 mExtra, 5
        // subtitle, 6 badge.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CardItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1: the only observed field is the loading ObservableBoolean, kept in
        // slot 0.
        super(bindingComponent, root, 1,
                (StaticImageView) bindings[1], (RelativeLayout) bindings[6], (RoundRectFrameLayout) bindings[0],
                (TextView) bindings[3], (TextView) bindings[5]);
        this.cover.setTag(null);
        this.mInfo = (LinearLayout) bindings[2];
        this.mInfo.setTag(null);
        this.mExtra = (LinearLayout) bindings[4];
        this.mExtra.setTag(null);
        this.frame.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 4 falls in both the 0x7 and 0x6 masks, so the first pass binds every view.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is still waiting for executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.item is handled; any other id returns false to tell the caller the variable was
        // not set.
        boolean result = true;
        if (BR.item == variableId) {
            setItem((ResourceItemViewModel) variable);
        }
        else {
            result = false;
        }
        return result;
    }


    public void setItem(ResourceItemViewModel item) {
        this.mItemModel = item;
        synchronized(this) {
            // Bit 2 reaches both the item-field block (0x6) and the loading block (0x7), so a new
            // item refreshes everything.
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the loading observable that executeBindings registers with
                // updateRegistration(0, ...).
                return onChangeVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVisible(ObservableBoolean ObservableBoolean, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 1; other field ids return false and cause
        // no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so changes that arrive during
            // binding set fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ValueConverter<View, Void> itemItemClickAction = null;
        ResourceItemViewModel item = mItemModel;
        ValueConverter<View, Void> itemDownloadAction = null;
        String stringName = null;
        String stringCoverPath = null;
        int visibilityVisibleIntVisibilityINVISIBLE = 0;
        ObservableBoolean itemVisible = null;
        boolean visibleGet = false;
        int visibilityINVISIBLEIntVisibilityVISIBLE = 0;

        if ((dirtyFlags & 0x7L) != 0) {



                // Only bits 2 or 4 reach this block, so a loading toggle alone (bit 1) leaves
                // text, cover and clicks as they were.
                if ((dirtyFlags & 0x6L) != 0) {


                        if (item != null) {
                                // read item.name
                                stringName = item.getName();
                                // read item.itemClickAction
                                itemItemClickAction = item.getItemClickAction();
                                // read item.coverPath
                                stringCoverPath = item.getCoverPath();
                                // read item.downloadAction
                                itemDownloadAction = item.getDownloadAction();
                        }
                }


                if (item != null) {
                        // read item.loading
                        itemVisible = item.getLoading();
                }
                // Slot 0 is re-pointed at the current item's loading observable, so its changes
                // set bit 1 for this binding.
                updateRegistration(0, itemVisible);


                // With no item or no observable, visibleGet stays false, which shows mInfo and
                // hides mExtra.
                if (itemVisible != null) {
                        // read item.loading.get()
                        visibleGet = itemVisible.get();
                }
                if((dirtyFlags & 0x7L) != 0) {
                        if(visibleGet) {
                                dirtyFlags |= 0x10L;
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x8L;
                                dirtyFlags |= 0x20L;
                        }
                }


                // read item.loading.get() ? View.VISIBLE : View.INVISIBLE
                visibilityVisibleIntVisibilityINVISIBLE = ((visibleGet) ? (View.VISIBLE) : (View.INVISIBLE));
                // read item.loading.get() ? View.INVISIBLE : View.VISIBLE
                visibilityINVISIBLEIntVisibilityVISIBLE = ((visibleGet) ? (View.INVISIBLE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x6L) != 0) {

                ImageBinder.load(this.cover, stringCoverPath, 0);
                // Taps on the frame go to the item-click action and taps on the subtitle go to the
                // download action.
                ViewBindings.setClickCallback(this.frame, itemItemClickAction);
                TextViewBindingAdapter.setText(this.title, stringName);
                ViewBindings.setClickCallback(this.subtitle, itemDownloadAction);
        }
        if ((dirtyFlags & 0x7L) != 0) {

                this.mInfo.setVisibility(visibilityINVISIBLEIntVisibilityVISIBLE);
                this.mExtra.setVisibility(visibilityVisibleIntVisibilityINVISIBLE);
        }
    }
}
