/*
 * Abstract binding for a row with comment text plus a favour icon and count. It holds five view
 * references and three variable slots, which CommentFavourBindingImpl writes through its setters
 * and reads back in executeBindings.
 */
package app.common;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.baseui.widget.ClickableTextView;

public abstract class CommentFavourBinding extends ViewDataBinding {
  public final ClickableTextView textView;

  public final ImageView favourIcon;

  public final TextView countView;

  public final LinearLayout commentWrapper;

  public final LinearLayout favourWrapper;

  /**
   * Plain text slot; the subclass shows it in countView, not in textView.
   */
  protected String text;

  protected boolean favoured;

  /**
   * Styled text slot; the subclass passes it to EllipsisTextUtil for textView.
   */
  protected SpannableString styledText;

  protected CommentFavourBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ClickableTextView textView, ImageView favourIcon, TextView countView,
      LinearLayout commentWrapper, LinearLayout favourWrapper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
    this.favourIcon = favourIcon;
    this.countView = countView;
    this.commentWrapper = commentWrapper;
    this.favourWrapper = favourWrapper;
  }
}
