/*
 * Exposes a horizontal over-scroll RecyclerView, a show-more wrapper, an icon and a text view
 * found by id inside a root LinearLayout. It accepts a subtitle variable but writes nothing to any
 * view. invalidateAll sets bit 0x2 and requests a rebind. executeBindings only clears the bits, so
 * hasPendingBindings reports true from construction or invalidation until the next pass runs.
 */
package app.common;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.bilibili.qing.R;

public class TopicListBinding extends TopicListBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 4 come only from this id table, since none of these views has a binding
        // expression; the root takes slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topic_list, 1);
        sViewsWithIds.put(R.id.show_more_wrapper, 2);
        sViewsWithIds.put(R.id.drag_icon, 3);
        sViewsWithIds.put(R.id.drag_tint, 4);
    }
    private final android.widget.LinearLayout rootLayout;

    public TopicListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TopicListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order maps slot 3 to icon, 4 to titleView, 2 to wrapper and 1 to the
        // RecyclerView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (com.bilibili.bbq.baseui.widget.overscroll.HorizontalOverScrollRecyclerView) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The only bit ever set; it exists so hasPendingBindings turns true until
                // executeBindings clears it.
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
        // Id 30 is accepted and stored, so setVariable returns true even though no view changes.
        if (30 == variableId) {
            setSubtitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    // the layout binds nothing to this variable, so no rebind is requested
    public void setSubtitle(java.lang.String Subtitle) {
        this.subtitle = Subtitle;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Resetting the bits is all this pass does; afterwards hasPendingBindings returns
            // false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
}
