/*
 * Base binding for the loading footer, holding the hint text, status text and loading image views.
 * The Impl fills these views from a FavorLoadingViewModel passed to setModel.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.widget.LoadingImageView;

public abstract class FavorLoadingBinding extends ViewDataBinding {
    public final TextView completeHint;
    public final TextView statusText;
    public final LoadingImageView loadingImage;
    /**
     * Read on each rebind; a null model leaves loadState at 0, which hides all three views.
     */
    protected FavorLoadingViewModel model;

    protected FavorLoadingBinding(Object bindingComponent, View root, int localFieldCount,
                                  TextView completeHint, TextView statusText,
                                  LoadingImageView loadingImage) {
        super(bindingComponent, root, localFieldCount);
        this.completeHint = completeHint;
        this.statusText = statusText;
        this.loadingImage = loadingImage;
    }


    public abstract void setModel(FavorLoadingViewModel model);

}
