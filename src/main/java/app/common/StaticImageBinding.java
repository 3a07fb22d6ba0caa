/*
 * Binds four variables to a five-view row. setFollowed, setTitle, setSchool and setDescription
 * each set their own dirty bit (0x1, 0x2, 0x4, 0x8) and request a rebind. executeBindings tests
 * each view's bit together with the rebind-all bit 0x10. followed, unboxed with null read as
 * false, goes to ImageBinder.setVisible for followView. title is passed as the source to
 * ImageBinder.loadImage for avatarView. school becomes nameView's text, and description becomes
 * countView's text.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class StaticImageBinding extends StaticImageBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final android.widget.TextView followView;

    public StaticImageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 root RelativeLayout, 1 avatar image, 2 name text, 3 follow text, 4 count
        // text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private StaticImageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.facebook.drawee.view.StaticImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            );
        this.avatarView.setTag(null);
        this.nameView.setTag(null);
        // followView lives here rather than in the base, so only this class can reach it.
        this.followView = (android.widget.TextView) bindings[3];
        this.followView.setTag(null);
        this.rootLayout.setTag(null);
        this.countView.setTag(null);
        setRootTag(root);
        // Ensures the first pass writes all four views, with nulls unboxed to false or written as
        // empty values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the rebind-all bit; every mask in executeBindings includes it, so after
                // invalidateAll each view is written.
                mDirtyFlags = 0x10L;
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
        // Ids map to setters as 17 followed, 22 title, 14 school, 3 description; unknown ids
        // return false and a value of the wrong type fails its cast.
        if (17 == variableId) {
            setFollowed((java.lang.Boolean) variable);
        }
        else if (22 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (14 == variableId) {
            setSchool((java.lang.String) variable);
        }
        else if (3 == variableId) {
            setDescription((java.lang.CharSequence) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFollowed(java.lang.Boolean Followed) {
        this.followed = Followed;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    public void setTitle(java.lang.String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    public void setSchool(java.lang.String School) {
        this.school = School;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    public void setDescription(java.lang.CharSequence Description) {
        this.description = Description;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; setters that run during this pass set new bits
            // that the next pass will see.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean fFollowed = followed;
        java.lang.String fTitle = title;
        java.lang.String fSchool = school;
        java.lang.CharSequence fDescription = description;

        boolean followedGetBoolean = false;
        // Unboxing is done only when followView will be written; safeUnbox turns a null Boolean
        // into false.
        if ((dirtyFlags & 0x11L) != 0) {

                    followedGetBoolean = ViewDataBinding.safeUnbox(fFollowed);
        }
        // Example: after only setTitle, the flags are 0x2, so 0x2 & 0x12 is non-zero and the
        // avatar is reloaded. 0x11, 0x14 and 0x18 all give zero, so no other view is touched.
        if ((dirtyFlags & 0x12L) != 0) {

            // The title string is what reaches the avatar view as the image to load; the trailing
            // 0 is passed through unchanged.
            ImageBinder.loadImage(this.avatarView, fTitle, 0);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            TextViewBindingAdapter.setText(this.nameView, fSchool);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // Reuses the boolean computed under the same 0x11 mask, so it is always fresh when
            // this runs.
            ImageBinder.setVisible(this.followView, followedGetBoolean);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            // countView shows the description value, not a number computed here.
            TextViewBindingAdapter.setText(this.countView, fDescription);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * All ones until the constructor's invalidateAll narrows it to 0x10.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
