/*
 * Stores eight view references, fixed at construction, and the eight bindable values that the
 * concrete binding's setters write and its executeBindings reads. The values are boxed types, so
 * each can be null; the subclass turns null into false, 0 or the string "0" before any view sees
 * it. Several views show values other than the one their name suggests; the subclass decides which
 * value reaches each view.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class UserInfoBindingBase extends ViewDataBinding {
    public final com.bilibili.bbq.baseui.widget.AuthAvatarView avatarView;
    public final android.widget.TextView nameView;
    public final android.widget.TextView uidView;
    public final android.widget.LinearLayout infoWrapper;
    public final android.widget.TextView levelView;
    public final android.widget.TextView locationView;
    public final android.widget.TextView signatureView;
    public final android.widget.LinearLayout bottomWrapper;

    protected UserInfoBindingBase(Object bindingComponent, View root, int localFieldCount
        , com.bilibili.bbq.baseui.widget.AuthAvatarView avatarView
        , android.widget.TextView nameView
        , android.widget.TextView uidView
        , android.widget.LinearLayout infoWrapper
        , android.widget.TextView levelView
        , android.widget.TextView locationView
        , android.widget.TextView signatureView
        , android.widget.LinearLayout bottomWrapper
    ) {
        super(bindingComponent, root, localFieldCount);
        this.avatarView = avatarView;
        this.nameView = nameView;
        this.uidView = uidView;
        this.infoWrapper = infoWrapper;
        this.levelView = levelView;
        this.locationView = locationView;
        this.signatureView = signatureView;
        this.bottomWrapper = bottomWrapper;
    }

    /**
     * Boxed so it can be null; the subclass shows null as "0".
     */
    protected java.lang.Long uid;
    protected java.lang.String nickname;
    /**
     * Decides uidView's background and text color; null is treated as false.
     */
    protected java.lang.Boolean followed;
    protected java.lang.String school;
    protected java.lang.CharSequence description;
    protected java.lang.String location;
    protected java.lang.String signature;
    /**
     * Null becomes 0 before it is handed to the avatar badge.
     */
    protected java.lang.Integer level;

}
