/*
 * Abstract data-binding base for a header layout with a single title view, tied to a
 * MoreRepliesViewModel that a concrete subclass stores through setModel.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CommentHeaderBinding extends ViewDataBinding {
    public final TextView titleView;

    protected CommentHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
                                   , TextView titleView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
    }

    protected MoreRepliesViewModel model;

    public abstract void setModel(MoreRepliesViewModel Model);

}
