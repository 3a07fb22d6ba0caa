/*
 * Binds six variables into an avatar, a badge icon and two text views, using fields inherited from
 * AuthorInfoBinding. Each setter writes a field whose name differs from its own: setUserName to
 * subtitle, setFollowed to vip, setFollowerCount to badgeLevel, setUid to avatarUrl, setAvatarUrl
 * to nickname, setSelf to verified. Each setter sets one dirty bit, from 0x1 through 0x20.
 * executeBindings tests each bit together with the rebind-all bit 0x40 and writes only the
 * affected views.
 */
package app.common;

import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.bilibili.qing.R;

public class UserCardBinding extends AuthorInfoBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final android.widget.RelativeLayout rootLayout;

    public UserCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 root RelativeLayout, 1 avatar, 2 name text, 3 subtitle text, 4 badge
        // image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private UserCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 becomes badgeIcon, 1 avatarView, 2 nameView and 3 subtitleView, in the order the
        // parent constructor expects.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (com.bilibili.bbq.baseui.widget.AuthAvatarView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.badgeIcon.setTag(null);
        this.avatarView.setTag(null);
        this.nameView.setTag(null);
        this.subtitleView.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Forces the first pass to set all six views, with null values unboxed to false or 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the rebind-all bit; every mask in executeBindings includes it.
                mDirtyFlags = 0x40L;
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
        // Ids map as 21 user name, 4 followed, 27 follower count, 19 uid, 7 avatar URL, 24 self;
        // other ids return false, and a value of the wrong boxed type fails its cast.
        if (21 == variableId) {
            setUserName((String) variable);
        }
        else if (4 == variableId) {
            setFollowed((Boolean) variable);
        }
        else if (27 == variableId) {
            setFollowerCount((Integer) variable);
        }
        else if (19 == variableId) {
            setUid((String) variable);
        }
        else if (7 == variableId) {
            setAvatarUrl((String) variable);
        }
        else if (24 == variableId) {
            setSelf((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUserName(String UserName) {
        this.subtitle = UserName;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    public void setFollowed(Boolean Followed) {
        // Stored in vip, which drives the visibility pair in executeBindings.
        this.vip = Followed;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setFollowerCount(Integer FollowerCount) {
        // Stored in badgeLevel and handed to AvatarBinder.setBadge as an int.
        this.badgeLevel = FollowerCount;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    public void setUid(String Uid) {
        // Stored in avatarUrl, which executeBindings shows as nameView's text.
        this.avatarUrl = Uid;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    public void setAvatarUrl(String AvatarUrl) {
        // Stored in nickname, which executeBindings passes to AvatarBinder.setAvatar.
        this.nickname = AvatarUrl;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public void setSelf(Boolean Self) {
        // Stored in verified, which picks the badge icon drawable.
        this.verified = Self;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and reset under the lock, so setters running during this pass are kept for
            // the next one.
            mDirtyFlags = 0;
        }
        java.lang.String fSubtitle = subtitle;
        java.lang.Boolean fVip = vip;
        java.lang.Integer fBadgeLevel = badgeLevel;
        java.lang.String fAvatarUrl = avatarUrl;
        java.lang.String fNickname = nickname;
        java.lang.Boolean fVerified = verified;

        boolean VipBoolean = false;
        boolean VipBooleanFalse = false;
        int BadgeLevelInt = 0;
        android.graphics.drawable.Drawable IconDrawable = null;
        java.lang.Boolean verifiedGetBoolean0 = null;
        if ((dirtyFlags & 0x42L) != 0) {

                    // A null vip unboxes to false, so badgeIcon gets false and subtitleView gets
                    // true.
                    VipBoolean = ViewDataBinding.safeUnbox(fVip);

                    // Always the opposite of VipBoolean, so badgeIcon and subtitleView never
                    // receive the same visibility value.
                    VipBooleanFalse = !(VipBoolean);
        }

        if ((dirtyFlags & 0x44L) != 0) {

                    // A null follower count unboxes to 0 before it reaches the badge.
                    BadgeLevelInt = ViewDataBinding.safeUnbox(fBadgeLevel);
        }
        if ((dirtyFlags & 0x60L) != 0) {

                    verifiedGetBoolean0 = fVerified;
                    // True when verified is false or null. Example: verified = TRUE gives false
                    // here, so the followed icon is picked; null gives true and the follow icon.
                    boolean verifiedGetBooleanJavaLangObjectNull = !ViewDataBinding.safeUnbox(verifiedGetBoolean0);

            if((dirtyFlags & 0x60L) != 0) {
                if(verifiedGetBooleanJavaLangObjectNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            // The drawable is resolved against badgeIcon's context on every pass where bit 0x20 or
            // 0x40 is set.
            IconDrawable = verifiedGetBooleanJavaLangObjectNull ? getDrawableFromResource(this.badgeIcon, R.drawable.bbq_ic_follow) : getDrawableFromResource(this.badgeIcon, R.drawable.bbq_ic_followed);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.badgeIcon, IconDrawable);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            // Both visibility calls share the 0x42 mask, so they always change together.
            ImageBinder.setVisible(this.badgeIcon, VipBoolean);
            ImageBinder.setVisible(this.subtitleView, VipBooleanFalse);
        }
        if ((dirtyFlags & 0x50L) != 0) {

            // The value passed here is what setAvatarUrl stored.
            AvatarBinder.setAvatar(this.avatarView, fNickname);
        }
        if ((dirtyFlags & 0x44L) != 0) {

            AvatarBinder.setBadge(this.avatarView, BadgeLevelInt);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            // The value shown here is what setUid stored, not a name.
            TextViewBindingAdapter.setText(this.nameView, fAvatarUrl);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            // The value shown here is what setUserName stored.
            TextViewBindingAdapter.setText(this.subtitleView, fSubtitle);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * All ones until the constructor's invalidateAll sets 0x40.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
