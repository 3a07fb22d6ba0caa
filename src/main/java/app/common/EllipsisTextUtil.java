/*
 * Sets ellipsis text on a ClickableTextView only when the given spannable is neither null nor
 * empty; otherwise the view is left unchanged.
 */
package app.common;

import android.text.SpannableString;
import android.text.TextUtils;

import com.bilibili.bbq.baseui.widget.ClickableTextView;

public class EllipsisTextUtil {
    public static void setEllipsis(ClickableTextView tv, SpannableString spannableString) {
        if (!TextUtils.isEmpty(spannableString)) {
            tv.setEllipsisText(spannableString);
        }
    }
}
