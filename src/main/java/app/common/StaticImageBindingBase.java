/*
 * Stores four view references fixed at construction, plus the four bindable values that the
 * concrete binding's setters write and its executeBindings reads.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class StaticImageBindingBase extends ViewDataBinding {
    public final com.facebook.drawee.view.StaticImageView avatarView;
    public final android.widget.TextView nameView;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView countView;

    protected StaticImageBindingBase(Object bindingComponent, View root, int localFieldCount
        , com.facebook.drawee.view.StaticImageView avatarView
        , android.widget.TextView nameView
        , android.widget.RelativeLayout rootLayout
        , android.widget.TextView countView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.avatarView = avatarView;
        this.nameView = nameView;
        this.rootLayout = rootLayout;
        this.countView = countView;
    }

    /**
     * A Boolean rather than a boolean, so it can be null; readers unbox it with null taken as
     * false.
     */
    protected java.lang.Boolean followed;
    protected java.lang.String title;
    protected java.lang.String school;
    /**
     * Kept as a CharSequence, so styled text reaches the view unchanged.
     */
    protected java.lang.CharSequence description;

}
