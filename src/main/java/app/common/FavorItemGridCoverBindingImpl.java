/*
 * Binds a FavorItemViewModel to the grid cover item: two images, the root click handler, three
 * texts, and the visibility of the overlay, title, play icon and shadow icon. Setters and
 * observable callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the lock and touches just the views whose inputs changed. The
 * model's selected and editing ObservableBooleans are registered as local fields 0 and 1, so
 * flipping either one causes a partial rebind without the model being set again.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import com.bilibili.lib.image.ImageLoader;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.StaticImageView;

public class FavorItemGridCoverBindingImpl extends FavorItemGridCoverBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private final FrameLayout overlay;
    private final ImageView playIcon;
    private final ImageView shadowIcon;
    private final TextView durationText;
    /**
     * Dirty bits: 0x1 means selected changed, 0x2 editing changed, 0x4 model replaced and 0x8 full
     * invalidate. Starting at -1 marks everything pending until the constructor's invalidateAll
     * replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public FavorItemGridCoverBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects 9 views from the root, and the index each view lands at decides
        // which field receives it below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FavorItemGridCoverBindingImpl(DataBindingComponent bindingComponent, View root,
                                          Object[] bindings) {
        // Declares two local observable fields, matching the selected and editing registrations
        // made in executeBindings; index 0 is the root ConstraintLayout.
        super(bindingComponent, root, 2
                , (StaticImageView) bindings[1]
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (StaticImageView) bindings[7]
        );
        // Tags are cleared once mapping has read them, and setRootTag then marks the root with
        // this binding.
        this.coverImage.setTag(null);
        this.rootLayout.setTag(null);
        this.overlay = (FrameLayout) bindings[4];
        this.overlay.setTag(null);
        this.playIcon = (ImageView) bindings[5];
        this.playIcon.setTag(null);
        this.shadowIcon = (ImageView) bindings[6];
        this.shadowIcon.setTag(null);
        this.durationText = (TextView) bindings[8];
        this.durationText.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.thumbnail.setTag(null);
        setRootTag(root);
        // Schedules the first full bind; the views show no model data until that runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR: a full invalidate replaces pending partial bits,
            // since 0x8 is part of every mask tested in executeBindings.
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
        // Any other id returns false, telling the caller this binding has no such variable.
        if (BindingIds.MODEL == variableId) {
            setModel((FavorItemViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(FavorItemViewModel model) {
        this.model = model;
        synchronized (this) {
            // The 0x4 bit lies in masks 0xc, 0xd and 0xe, so a new model refreshes the texts, the
            // images and both visibility groups.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingIds.MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is model.selected and field 1 is model.editing, as registered in
        // executeBindings; returning true tells the runtime a rebind is needed.
        switch (localFieldId) {
            case 0:
                return onFirstFlagChanged((ObservableBoolean) object, fieldId);
            case 1:
                return onSecondFlagChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onFirstFlagChanged(ObservableBoolean object, int fieldId) {
        // Only a whole-value change (id ALL) counts, which is how ObservableBoolean.set reports.
        if (fieldId == BindingIds.ALL) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onSecondFlagChanged(ObservableBoolean object, int fieldId) {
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
        // The bits are copied and cleared under the lock, so a change arriving during the bind
        // sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String avatarUrl = null;
        String title = null;
        int viewEditingVISIBLE = 0;
        ViewConverter<View, Void> clickListener = null;
        String coverUrl = null;
        String favourCount = null;
        int viewFootNoteVISIBLE = 0;
        int viewPlayIconVISIBLE = 0;
        String userName = null;
        int viewHeadVISIBLE = 0;
        FavorItemViewModel model = this.model;
        ObservableBoolean modelSelected = null;
        FavorItemViewModel model1 = this.model;
        ObservableBoolean modelEditing = null;
        boolean modelSelectedGet = false;
        boolean modelEditingGet = false;

        // Under 0xf, any of the four bits means at least one input must be read again.
        if ((dirtyFlags & 0xfL) != 0) {

            // Plain model fields are read again only when the model was replaced or everything was
            // invalidated (0xc); a selected or editing flip alone skips them.
            if ((dirtyFlags & 0xcL) != 0) {

                if (model != null) {
                    // read model.avatarUrl
                    avatarUrl = model.avatarUrl;
                    // read model.title
                    title = model.title;
                    // read model.clickListener
                    clickListener = model.clickListener;
                    // read model.coverUrl
                    coverUrl = model.coverUrl;
                    // read model.favourCountText
                    favourCount = model.favourCountText;
                    // read model.userName
                    userName = model.userName;
                }
            }
            // Under 0xd, selected changed, the model changed or a full invalidate happened.
            if ((dirtyFlags & 0xdL) != 0) {

                if (model != null) {
                    // read model.selected
                    modelSelected = model.selected;
                }
            if ((dirtyFlags & 0xfL) != 0) {
                // Moves listener slot 0 to the current selected observable, or drops it when that
                // is null, so an old model's flag stops triggering rebinds.
                updateRegistration(0, modelSelected);

                // With no model or no flag, modelSelectedGet stays false, which gives playIcon
                // VISIBLE and shadowIcon INVISIBLE.
                if (modelSelected != null) {
                    // read model.selected.get()
                    modelSelectedGet = modelSelected.get();
                }
            if((dirtyFlags & 0xdL) != 0) {
                if(modelSelectedGet) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x400L;
                }
            }
                    // read model.selected.get() ? View.INVISIBLE : View.VISIBLE
                    viewPlayIconVISIBLE = ((modelSelectedGet) ? (View.INVISIBLE) : (View.VISIBLE));
                    // read model.selected.get() ? View.VISIBLE : View.INVISIBLE
                    viewHeadVISIBLE = ((modelSelectedGet) ? (View.VISIBLE) : (View.INVISIBLE));
                }
            }
            // Under 0xe, editing changed, the model changed or a full invalidate happened.
            if ((dirtyFlags & 0xeL) != 0) {

                if (model1 != null) {
                    // read model.editing
                    modelEditing = model1.editing;
                }
            if ((dirtyFlags & 0xfL) != 0) {
                updateRegistration(1, modelEditing);

                // With no editing flag the item counts as not editing: overlay INVISIBLE and
                // titleView VISIBLE.
                if (modelEditing != null) {
                    // read model.editing.get()
                    modelEditingGet = modelEditing.get();
                }
            if((dirtyFlags & 0xeL) != 0) {
                if(modelEditingGet) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }
                    // read model.editing.get() ? View.VISIBLE : View.INVISIBLE
                    viewEditingVISIBLE = ((modelEditingGet) ? (View.VISIBLE) : (View.INVISIBLE));
                    // read model.editing.get() ? View.INVISIBLE : View.VISIBLE
                    viewFootNoteVISIBLE = ((modelEditingGet) ? (View.INVISIBLE) : (View.VISIBLE));
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xcL) != 0) {
            // Texts and images are written only under 0xc, the same condition under which they
            // were read; outside it the locals are still null and would blank the views.
            ImageLoader.getInstance().load(coverUrl, this.coverImage);
            ViewClickBinder2.bindClick(this.rootLayout, clickListener);
            // As written, durationText shows userName, titleView shows favourCountText and
            // subtitleView shows title.
            TextViewBindingAdapter.setText(this.durationText, userName);
            TextViewBindingAdapter.setText(this.titleView, favourCount);
            TextViewBindingAdapter.setText(this.subtitleView, title);
            ImageLoader.getInstance().load(avatarUrl, this.thumbnail);
        }
        // For example, editing true gives overlay VISIBLE and titleView INVISIBLE, and false gives
        // the reverse.
        if ((dirtyFlags & 0xeL) != 0) {
            this.overlay.setVisibility(viewEditingVISIBLE);
            this.titleView.setVisibility(viewFootNoteVISIBLE);
        }
        // Selected true gives playIcon INVISIBLE and shadowIcon VISIBLE, and false gives the
        // reverse.
        if ((dirtyFlags & 0xdL) != 0) {
            this.playIcon.setVisibility(viewPlayIconVISIBLE);
            this.shadowIcon.setVisibility(viewHeadVISIBLE);
        }
    }
}
