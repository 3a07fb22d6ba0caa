/*
 * Binds the comment footer layout to a CommentReloadViewModel so that at most one of three views
 * is visible, chosen by the model's integer state. The state observable is registered as local
 * field 0. Its change sets bit 0x1, a new model sets 0x2 and invalidateAll sets 0x4, and
 * executeBindings applies the visibilities whenever any of these bits is set.
 */
package app.common;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.comment.widget.LoadingImageView;

public class CommentTabBinding extends CommentFooterBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Starts with all bits set; the constructor's invalidateAll replaces that with 0x4.
     */
    private long dirtyFlags = -1L;
    private final FrameLayout rootLayout;

    public CommentTabBinding(DataBindingComponent bindingComponent, View root) {
        // Four views are mapped: index 0 is the root FrameLayout, 1 the loading image, 2 the time
        // label and 3 the count label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private CommentTabBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable local field, the model's state.
        super(bindingComponent, root, 1
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (LoadingImageView) bindings[1]
        );
        this.countView.setTag(null);
        this.timeView.setTag(null);
        this.loadingView.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (LayoutBindingIds.MODEL == variableId) {
            setModel((CommentReloadViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(CommentReloadViewModel Model) {
        this.model = Model;
        synchronized (this) {
            // Bit 0x2 makes the next pass re-read and re-register the new model's state
            // observable.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(LayoutBindingIds.MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeIndex((ObservableInt) object, fieldId);
        }
        return false;
    }

    /**
     * Only a whole-value change (ALL) sets 0x1 and triggers a rebind.
     */
    private boolean onChangeIndex(ObservableInt Index, int fieldId) {
        if (fieldId == LayoutBindingIds.ALL) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ObservableInt modelIndex = null;
        int labelVisibility = 0;
        int timeViewVisibility = 0;
        int indexGet = 0;
        boolean labelCount = false;
        int loadingViewVisibility = 0;
        boolean labelError = false;
        CommentReloadViewModel model = this.model;
        boolean labelIdle = false;

        // Every bit in this binding affects the same three views, so the single 0x7 mask covers
        // all the work.
        if ((dirtyFlags & 0x7L) != 0) {

            if (model != null) {
                // read model.state
                modelIndex = model.state;
            }
            // Registration follows the current model's observable on each pass; with a null model
            // the previous one is unregistered and the state reads as 0.
            updateRegistration(0, modelIndex);

            if (modelIndex != null) {
                // read model.state.get()
                indexGet = modelIndex.get();
            }

            // each view is shown only for its own state value
            labelCount = indexGet == 3;
            labelIdle = indexGet == 1;
            labelError = indexGet == 2;
            if ((dirtyFlags & 0x7L) != 0) {
                if (labelCount) {
                        dirtyFlags |= 0x40L;
                } else {
                        dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (labelIdle) {
                        dirtyFlags |= 0x10L;
                } else {
                        dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (labelError) {
                        dirtyFlags |= 0x100L;
                } else {
                        dirtyFlags |= 0x80L;
                }
            }

                // Example: state 2 makes timeView VISIBLE (0) and hides the count and loading
                // views (GONE, 8). State 0, or any value other than 1, 2 or 3, hides all three.
                labelVisibility = ((labelCount) ? (0) : (8));
                loadingViewVisibility = ((labelIdle) ? (0) : (8));
                timeViewVisibility = ((labelError) ? (0) : (8));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.countView.setVisibility(labelVisibility);
            this.timeView.setVisibility(timeViewVisibility);
            this.loadingView.setVisibility(loadingViewVisibility);
        }
    }
}
