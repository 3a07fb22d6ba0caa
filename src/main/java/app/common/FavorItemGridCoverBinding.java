/*
 * Base binding for the grid cover item. The constructor stores five views from the inflated layout
 * as public final fields, and setModel is left to the Impl, which rebinds those views from a
 * FavorItemViewModel.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.StaticImageView;

public abstract class FavorItemGridCoverBinding extends ViewDataBinding {
    public final StaticImageView coverImage;
    public final ConstraintLayout rootLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final StaticImageView thumbnail;
    /**
     * Set through setModel and read by the Impl's executeBindings on each rebind.
     */
    protected FavorItemViewModel model;

    protected FavorItemGridCoverBinding(Object bindingComponent, View root, int localFieldCount,
                                        StaticImageView coverImage, ConstraintLayout rootLayout,
                                        TextView titleView, TextView subtitleView,
                                        StaticImageView thumbnail) {
        super(bindingComponent, root, localFieldCount);
        this.coverImage = coverImage;
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.thumbnail = thumbnail;
    }


    public abstract void setModel(FavorItemViewModel model);

}
