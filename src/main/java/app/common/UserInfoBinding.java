/*
 * Binds eight user-profile variables into an avatar, several text views and a styled id view. Each
 * setter sets one dirty bit, from 0x1 through 0x80, and requests a rebind. executeBindings tests
 * each view's bit together with the rebind-all bit 0x100, so one change rewrites only the views
 * that depend on it. followed picks both the background and the text color of uidView. level and
 * nickname feed AvatarBinder. uid is turned into decimal text for locationView.
 */
package app.common;

import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.bilibili.qing.R;

public class UserInfoBinding extends UserInfoBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Registers the two views without binding expressions at slots 7 and 8, so mapBindings
        // fills them for the base-class fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.user_info, 7);
        sViewsWithIds.put(R.id.user_uid_icon, 8);
    }
    private final android.widget.TextView subtitleView;

    public UserInfoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine slots: 0 to 6 for views with bindings or the root, 7 and 8 from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private UserInfoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes avatarView, 4 nameView, 6 uidView, 7 infoWrapper, 2 levelView, 3
        // locationView, 8 signatureView and 0 bottomWrapper, in parameter order.
        super(bindingComponent, root, 0
            , (com.bilibili.bbq.baseui.widget.AuthAvatarView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Slot 5 is kept in a private field; executeBindings writes the signature into it.
        this.subtitleView = (android.widget.TextView) bindings[5];
        this.subtitleView.setTag(null);
        this.avatarView.setTag(null);
        this.nameView.setTag(null);
        this.uidView.setTag(null);
        this.levelView.setTag(null);
        this.locationView.setTag(null);
        this.bottomWrapper.setTag(null);
        setRootTag(root);
        // Forces every view to be written on the first pass, with null values unboxed to false, 0
        // or the string "0".
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is the rebind-all bit; every mask in executeBindings includes it.
                mDirtyFlags = 0x100L;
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
        // Ids map as 9 uid, 15 nickname, 24 followed, 6 school, 31 description, 8 location, 32
        // signature, 5 level; other ids return false, and a value of the wrong type fails its
        // cast.
        if (9 == variableId) {
            setUid((java.lang.Long) variable);
        }
        else if (15 == variableId) {
            setNickname((java.lang.String) variable);
        }
        else if (24 == variableId) {
            setFollowed((java.lang.Boolean) variable);
        }
        else if (6 == variableId) {
            setSchool((java.lang.String) variable);
        }
        else if (31 == variableId) {
            setDescription((java.lang.CharSequence) variable);
        }
        else if (8 == variableId) {
            setLocation((java.lang.String) variable);
        }
        else if (32 == variableId) {
            setSignature((java.lang.String) variable);
        }
        else if (5 == variableId) {
            setLevel((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUid(java.lang.Long Uid) {
        this.uid = Uid;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setNickname(java.lang.String Nickname) {
        this.nickname = Nickname;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public void setFollowed(java.lang.Boolean Followed) {
        this.followed = Followed;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    public void setSchool(java.lang.String School) {
        this.school = School;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public void setDescription(java.lang.CharSequence Description) {
        this.description = Description;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public void setLocation(java.lang.String Location) {
        this.location = Location;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setSignature(java.lang.String Signature) {
        this.signature = Signature;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    public void setLevel(java.lang.Integer Level) {
        this.level = Level;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and reset under the lock so values set mid-pass are applied on the next
            // pass.
            mDirtyFlags = 0;
        }
        java.lang.Long fUid = uid;
        java.lang.String fNickname = nickname;
        java.lang.Boolean fFollowed = followed;
        java.lang.String fSchool = school;
        java.lang.CharSequence fDescription = description;
        java.lang.String fLocation = location;
        java.lang.String fSignature = signature;
        java.lang.Integer fLevel = level;

        long UidSafeUnboxLong = 0;
        java.lang.String stringValueOfUid = null;
        java.lang.Boolean followedGetBoolean0 = null;
        android.graphics.drawable.Drawable UidTextViewAndroidDrawableBbqSpaceUnfollowBgUidTextViewAndroidDrawableBbqSpaceFollowBg = null;
        int JavaLangObjectNullUnfollowedBlackSafeUnboxInt = 0;
        int followedSafeUnboxLevelInt = 0;
        if ((dirtyFlags & 0x101L) != 0) {

                    // A null uid unboxes to 0. Example: 12345L becomes the text "12345", and null
                    // becomes "0".
                    UidSafeUnboxLong = ViewDataBinding.safeUnbox(fUid);

                    stringValueOfUid = java.lang.String.valueOf(UidSafeUnboxLong);
        }
        if ((dirtyFlags & 0x104L) != 0) {

                    followedGetBoolean0 = fFollowed;
                    // A null followed unboxes to false, which selects the unfollow background and
                    // black text.
                    boolean FollowedGetBooleanUidTextViewAndroidDrawableBbqSpaceFollowBgUidTextViewAndroidDrawableBbqSpaceUnfollowBgJavaLangObjectNull = ViewDataBinding.safeUnbox(followedGetBoolean0);

            if((dirtyFlags & 0x104L) != 0) {
                if(FollowedGetBooleanUidTextViewAndroidDrawableBbqSpaceFollowBgUidTextViewAndroidDrawableBbqSpaceUnfollowBgJavaLangObjectNull) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x104L) != 0) {
                if(FollowedGetBooleanUidTextViewAndroidDrawableBbqSpaceFollowBgUidTextViewAndroidDrawableBbqSpaceUnfollowBgJavaLangObjectNull) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            // When followed is true, uidView gets the follow background; otherwise it gets the
            // unfollow background. Both are resolved against uidView's context.
            UidTextViewAndroidDrawableBbqSpaceUnfollowBgUidTextViewAndroidDrawableBbqSpaceFollowBg = FollowedGetBooleanUidTextViewAndroidDrawableBbqSpaceFollowBgUidTextViewAndroidDrawableBbqSpaceUnfollowBgJavaLangObjectNull ? getDrawableFromResource(uidView, R.drawable.bbq_space_follow_bg) : getDrawableFromResource(uidView, R.drawable.bbq_space_unfollow_bg);
            // Color pairs with the background above: the error_text color when followed is true,
            // black otherwise.
            JavaLangObjectNullUnfollowedBlackSafeUnboxInt = FollowedGetBooleanUidTextViewAndroidDrawableBbqSpaceFollowBgUidTextViewAndroidDrawableBbqSpaceUnfollowBgJavaLangObjectNull ? getColorFromResource(uidView, R.color.error_text) : getColorFromResource(uidView, R.color.black);
        }
        if ((dirtyFlags & 0x180L) != 0) {

                    // A null level unboxes to 0 before it reaches the avatar badge.
                    followedSafeUnboxLevelInt = ViewDataBinding.safeUnbox(fLevel);
        }
        if ((dirtyFlags & 0x140L) != 0) {

            // The signature goes to the private slot-5 view.
            TextViewBindingAdapter.setText(this.subtitleView, fSignature);
        }
        if ((dirtyFlags & 0x102L) != 0) {

            // The nickname string is what AvatarBinder.setAvatar receives.
            AvatarBinder.setAvatar(this.avatarView, fNickname);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            AvatarBinder.setBadge(this.avatarView, followedSafeUnboxLevelInt);
        }
        if ((dirtyFlags & 0x120L) != 0) {

            // nameView shows the location value.
            TextViewBindingAdapter.setText(this.nameView, fLocation);
        }
        if ((dirtyFlags & 0x104L) != 0) {

            // Color and background share the 0x104 mask, so they always change together and match.
            this.uidView.setTextColor(JavaLangObjectNullUnfollowedBlackSafeUnboxInt);
            ViewBindingAdapter.setBackground(this.uidView, UidTextViewAndroidDrawableBbqSpaceUnfollowBgUidTextViewAndroidDrawableBbqSpaceFollowBg);
        }
        if ((dirtyFlags & 0x108L) != 0) {

            // uidView's text is the school value; its styling comes from followed.
            TextViewBindingAdapter.setText(this.uidView, fSchool);
        }
        if ((dirtyFlags & 0x110L) != 0) {

            // levelView shows the description CharSequence, while the level number goes only to
            // the avatar badge.
            TextViewBindingAdapter.setText(this.levelView, fDescription);
        }
        if ((dirtyFlags & 0x101L) != 0) {

            // locationView shows the uid converted to decimal text.
            TextViewBindingAdapter.setText(this.locationView, stringValueOfUid);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * All ones until the constructor's invalidateAll sets 0x100.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
