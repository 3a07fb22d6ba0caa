/*
 * Abstract binding for an auto-play video card that exposes its cover image, like layout and
 * rounded card frame. It also holds a video URL and an int position, which
 * VideoAutoPlayBindingImpl passes together to ImageBinder.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.jplayer.widget.LikeLayout;
import com.bilibili.lib.image.ScalableImageView;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public abstract class VideoAutoPlayBinding extends ViewDataBinding {
  public final ScalableImageView coverImage;

  public final LikeLayout likeLayout;

  public final RoundRectFrameLayout cardLayout;

  protected String videoUrl;

  /**
   * Primitive int, so it reads 0 until it is set.
   */
  protected int position;

  protected VideoAutoPlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ScalableImageView coverImage, LikeLayout likeLayout, RoundRectFrameLayout cardLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.likeLayout = likeLayout;
    this.cardLayout = cardLayout;
  }
}
