/*
 * Holds ten view references for a layout that includes an avatar, a cover image and several text
 * views, all fixed at construction as public final fields. It also holds a NotificationItem view
 * model. The class writes nothing into the views itself. The abstract setViewModel leaves it to
 * the subclass to store a NotificationItem and move its data into these views.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ProfileBindingBase extends ViewDataBinding {
    public final android.widget.TextView titleView;
    public final com.bilibili.bbq.baseui.widget.AuthAvatarView avatarView;
    public final android.widget.TextView nameView;
    public final android.widget.TextView subtitleView;
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    public final android.widget.TextView countView;
    public final android.widget.TextView timeView;
    public final android.widget.FrameLayout container;
    public final android.widget.TextView badgeView;
    public final com.facebook.drawee.view.StaticImageView coverView;

    /**
     * The views are stored exactly in parameter order. Several arguments share the TextView type,
     * so a caller that swaps two of them still compiles but exposes the wrong view under each
     * field name.
     */
    protected ProfileBindingBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView titleView
        , com.bilibili.bbq.baseui.widget.AuthAvatarView avatarView
        , android.widget.TextView nameView
        , android.widget.TextView subtitleView
        , androidx.constraintlayout.widget.ConstraintLayout contentLayout
        , android.widget.TextView countView
        , android.widget.TextView timeView
        , android.widget.FrameLayout container
        , android.widget.TextView badgeView
        , com.facebook.drawee.view.StaticImageView coverView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.avatarView = avatarView;
        this.nameView = nameView;
        this.subtitleView = subtitleView;
        this.contentLayout = contentLayout;
        this.countView = countView;
        this.timeView = timeView;
        this.container = container;
        this.badgeView = badgeView;
        this.coverView = coverView;
    }

    protected NotificationItem viewModel;
    /**
     * Subclasses decide how the NotificationItem passed here reaches the views; this base only
     * provides the field to keep it in.
     */
    public abstract void setViewModel(NotificationItem viewModel);

}
