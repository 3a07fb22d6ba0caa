/*
 * Abstract data-binding holder for a loading view with two texts and a loading image. It also
 * keeps the StateViewModel that a subclass stores in setViewModel and turns into the visibility of
 * those three views.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.editor.cloudclip.weigets.LoadingImageView;

public abstract class BaseLoadingBinding extends ViewDataBinding {
  protected StateViewModel viewModel;

  public final TextView firstText;

  public final TextView secondText;

  public final LoadingImageView loadingView;

  protected BaseLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView firstText, TextView secondText, LoadingImageView loadingView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstText = firstText;
    this.secondText = secondText;
    this.loadingView = loadingView;
  }

  public abstract void setViewModel(StateViewModel viewModel);
}
