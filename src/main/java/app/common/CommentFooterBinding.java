/*
 * Abstract data-binding base for a footer layout holding a count label, a time label and a loading
 * image, tied to a CommentReloadViewModel. A concrete subclass maps the inflated views into these
 * fields and implements setModel.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.comment.widget.LoadingImageView;

public abstract class CommentFooterBinding extends ViewDataBinding {
    public final TextView countView;
    public final TextView timeView;
    public final LoadingImageView loadingView;

    protected CommentFooterBinding(Object _bindingComponent, View _root, int _localFieldCount
                                   , TextView countView
                                   , TextView timeView
                                   , LoadingImageView loadingView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.countView = countView;
        this.timeView = timeView;
        this.loadingView = loadingView;
    }

    protected CommentReloadViewModel model;

    public abstract void setModel(CommentReloadViewModel Model);

}
