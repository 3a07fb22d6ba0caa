/*
 * Binds one String to a TextView inside a topic row and also exposes three views that have no
 * binding expressions. setSubtitle, or setVariable with id 30, stores the value, sets bit 0x1 and
 * requests a rebind. executeBindings snapshots and clears the bits, then writes the subtitle
 * through TextViewBindingAdapter when bit 0x1 or the rebind-all bit 0x2 is set.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.bilibili.qing.R;

public class TopicBinding extends TopicBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Registers the three views that have ids but no bindings at slots 2, 3 and 4, so
        // mapBindings still puts them into the array for the base-class fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topic_icon, 2);
        sViewsWithIds.put(R.id.topic_more_wrapper, 3);
        sViewsWithIds.put(R.id.topic_more, 4);
    }
    private final android.widget.RelativeLayout rootLayout;

    public TopicBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 root, 1 bound TextView, and 2 to 4 from the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TopicBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: icon comes from slot 2, titleView from slot 4,
        // wrapper from slot 3 and textView from slot 1.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textView.setTag(null);
        setRootTag(root);
        // Writes the subtitle on the first pass even when it is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the rebind-all bit that, with the subtitle bit 0x1, forms the 0x3 mask
                // below.
                mDirtyFlags = 0x2L;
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
        // Only id 30 is handled; other ids return false, and a non-String value fails the cast.
        if (30 == variableId) {
            setSubtitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSubtitle(java.lang.String Subtitle) {
        this.subtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing under the lock lets a setSubtitle arriving mid-pass be picked up by the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String fSubtitle = subtitle;
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.textView, fSubtitle);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * All ones until the constructor's invalidateAll sets 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
