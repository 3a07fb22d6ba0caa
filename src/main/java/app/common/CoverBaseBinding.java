/*
 * Abstract base for the cover binding. It holds the cover and title views and the video view
 * model. Subclasses implement setViewModel to store the model and schedule a rebind.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.editor.mediapicker.ui.widget.SquareSimpleDraweeView;

@SuppressWarnings("unchecked")
public abstract class CoverBaseBinding extends ViewDataBinding {

    public final SquareSimpleDraweeView cover;

    public final TextView title;

    protected VideoItemViewModel mViewModel;

    protected CoverBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               SquareSimpleDraweeView cover,
                               TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cover = cover;
        this.title = title;
    }

    public abstract void setViewModel(VideoItemViewModel viewModel);

}
