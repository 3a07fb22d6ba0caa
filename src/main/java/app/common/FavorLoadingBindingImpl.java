/*
 * Binds a FavorLoadingViewModel to the loading footer. The integer loadState picks which one of
 * three views is shown, and the integer from errorState is formatted into the completion hint
 * text. setModel and the two observable callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits under the lock and updates only the views whose
 * inputs changed. errorState and loadState are registered as local fields 0 and 1.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.widget.LoadingImageView;

public class FavorLoadingBindingImpl extends FavorLoadingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private final FrameLayout container;
    /**
     * Dirty bits: 0x1 means errorState changed, 0x2 loadState changed, 0x4 model replaced and 0x8
     * full invalidate. The value -1 keeps everything pending until invalidateAll sets 0x8.
     */
    private long mDirtyFlags = -1L;


    public FavorLoadingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Maps 4 views: index 0 is the container FrameLayout, and indexes 1 to 3 are the loading
        // image, the status text and the hint.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FavorLoadingBindingImpl(DataBindingComponent bindingComponent, View root,
                                    Object[] bindings) {
        super(bindingComponent, root, 2
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (LoadingImageView) bindings[1]
        );
        this.completeHint.setTag(null);
        this.statusText.setTag(null);
        this.loadingImage.setTag(null);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs, since 0x8 lies inside every mask that executeBindings
            // tests.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BindingIds.MODEL == variableId) {
            setModel((FavorLoadingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(FavorLoadingViewModel model) {
        this.model = model;
        synchronized (this) {
            // The 0x4 bit lies in both 0xd and 0xe, so a new model refreshes the hint text and all
            // three visibilities.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingIds.MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is model.errorState and field 1 is model.loadState, matching the
        // updateRegistration calls.
        switch (localFieldId) {
            case 0:
                return onCountChanged((ObservableInt) object, fieldId);
            case 1:
                return onStateChanged((ObservableInt) object, fieldId);
        }
        return false;
    }

    private boolean onCountChanged(ObservableInt object, int fieldId) {
        // ObservableInt.set reports id ALL, and only that id marks the field dirty.
        if (fieldId == BindingIds.ALL) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onStateChanged(ObservableInt object, int fieldId) {
        if (fieldId == BindingIds.ALL) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock lets changes that arrive during the bind set bits for the
            // next pass.
            mDirtyFlags = 0;
        }
        boolean loadStateInt1 = false;
        boolean loadStateInt3 = false;
        String completeHintAndroidStringBbqFavorCompleteHintLoadStateGet = null;
        int viewSTATUSVISIBLE = 0;
        int errorStateGet = 0;
        int viewCOMPLETEVISIBLE = 0;
        int viewLOADINGVISIBLE = 0;
        int loadState = 0;
        FavorLoadingViewModel model = this.model;
        ObservableInt errorState = null;
        ObservableInt loadState1 = null;
        boolean loadStateInt2 = false;

        if ((dirtyFlags & 0xfL) != 0) {

            // Under 0xd, errorState changed, the model changed or a full invalidate happened; a
            // loadState change alone leaves the hint text as it is.
            if ((dirtyFlags & 0xdL) != 0) {

                if (model != null) {
                    // read model.errorState
                    errorState = model.errorState;
                }
            if ((dirtyFlags & 0xfL) != 0) {
                // Points listener slot 0 at the current errorState, or clears the slot when that
                // is null.
                updateRegistration(0, errorState);

                // With no model or no field the value stays 0 and is still formatted into the hint
                // string.
                if (errorState != null) {
                    // read model.errorState.get()
                    errorStateGet = errorState.get();
                }
                // read R.string.bbq_favor_complete_hint formatted with model.errorState.get()
                completeHintAndroidStringBbqFavorCompleteHintLoadStateGet = completeHint.getResources().getString(R.string.bbq_favor_complete_hint, errorStateGet);
            }
            }
            // Under 0xe, loadState changed, the model changed or a full invalidate happened.
            if ((dirtyFlags & 0xeL) != 0) {

                if (model != null) {
                    // read model.loadState
                    loadState1 = model.loadState;
                }
            if ((dirtyFlags & 0xfL) != 0) {
                updateRegistration(1, loadState1);

                // A missing model or field leaves loadState at 0, which matches none of 1, 2 or 3,
                // so all three views go GONE.
                if (loadState1 != null) {
                    // read model.loadState.get()
                    loadState = loadState1.get();
                }


                // read model.loadState.get() == 1
                loadStateInt1 = (loadState) == (1);
                // read model.loadState.get() == 2
                loadStateInt2 = (loadState) == (2);
                // read model.loadState.get() == 3
                loadStateInt3 = (loadState) == (3);
            if((dirtyFlags & 0xeL) != 0) {
                if(loadStateInt1) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {
                if(loadStateInt2) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {
                if(loadStateInt3) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                    // read model.loadState.get() == 3 ? View.VISIBLE : View.GONE
                    viewCOMPLETEVISIBLE = ((loadStateInt3) ? (View.VISIBLE) : (View.GONE));
                    // read model.loadState.get() == 1 ? View.VISIBLE : View.GONE
                    viewLOADINGVISIBLE = ((loadStateInt1) ? (View.VISIBLE) : (View.GONE));
                    // read model.loadState.get() == 2 ? View.VISIBLE : View.GONE
                    viewSTATUSVISIBLE = ((loadStateInt2) ? (View.VISIBLE) : (View.GONE));
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // Written only under 0xd, matching when the text was computed; outside that condition
            // the local is still null.
            TextViewBindingAdapter.setText(completeHint, completeHintAndroidStringBbqFavorCompleteHintLoadStateGet);
        }
        // A loadState of 1 shows loadingImage, 2 shows statusText and 3 shows completeHint, with
        // the others GONE. For example, loadState 2 leaves only statusText visible.
        if ((dirtyFlags & 0xeL) != 0) {
            this.completeHint.setVisibility(viewCOMPLETEVISIBLE);
            this.statusText.setVisibility(viewSTATUSVISIBLE);
            this.loadingImage.setVisibility(viewLOADINGVISIBLE);
        }
    }
}
