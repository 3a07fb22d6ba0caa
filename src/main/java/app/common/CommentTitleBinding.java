/*
 * Binds the comment header layout to a MoreRepliesViewModel: the title view shows the model's
 * observable text and carries its click callback. The text observable is local field 0. Bit 0x1
 * marks a text change, 0x2 a new model and 0x4 a full invalidate. executeBindings re-reads the
 * text for any bit but re-attaches the click handler only for a new model or a full invalidate.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

public class CommentTitleBinding extends CommentHeaderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Starts with all bits set; the constructor's invalidateAll replaces that with 0x4.
     */
    private long dirtyFlags = -1L;
    private final FrameLayout rootLayout;

    public CommentTitleBinding(DataBindingComponent bindingComponent, View root) {
        // Two views are mapped: index 0 is the root FrameLayout and index 1 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private CommentTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (TextView) bindings[1]
        );
        this.titleView.setTag(null);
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
            setModel((MoreRepliesViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(MoreRepliesViewModel Model) {
        this.model = Model;
        // 0x2 refreshes both the click handler and the text registration on the next pass.
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(LayoutBindingIds.MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeTitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Only a whole-value change (ALL) sets 0x1; other field ids are ignored.
     */
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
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
        String titleGet = null;
        ValueCallback2<View, Void> modelMoreClickListener = null;
        ObservableField<String> modelTitle = null;
        MoreRepliesViewModel model = this.model;

        if ((dirtyFlags & 0x7L) != 0) {

            // The click callback is a plain field re-read only on 0x6, so a text change alone
            // keeps the handler already attached.
            if ((dirtyFlags & 0x6L) != 0) {

                    if (model != null) {
                        // read model.moreClickListener
                        modelMoreClickListener = model.moreClickListener;
                    }
            }

                if (model != null) {
                    // read model.text
                    modelTitle = model.text;
                }
                // Registration follows model.text on each pass; a null model unregisters the
                // previous observable and binds a null title.
                updateRegistration(0, modelTitle);

            if (modelTitle != null) {
                // read model.text.get()
                titleGet = modelTitle.get();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, titleGet);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Example: after model.text changes the flags are 0x1, so only the title text is set
            // and the handler stays as it was.
            ClickHandlers.setClickHandler(this.titleView, modelMoreClickListener);
        }
    }
}
