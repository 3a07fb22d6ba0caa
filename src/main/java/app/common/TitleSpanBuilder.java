/*
 * Turns a video title into a SpannableString in which each control extension's range is bold and
 * clickable in white, and a click opens the extension's scheme as an ACTION_VIEW intent.
 * buildTitleSpan gives the clickable form, while passing false to buildClickableTitle keeps the
 * styling but makes clicks do nothing.
 */
package app.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;

import com.bilibili.bbq.baseui.widget.HighlightClickableSpan;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

public class TitleSpanBuilder {
    public static SpannableString buildTitleSpan(BBQVideoUrlBean.VideoData videoBean) {
        return buildClickableTitle(videoBean, true);
    }

    public static SpannableString buildClickableTitle(BBQVideoUrlBean.VideoData videoBean, boolean isRequired) {
        if (videoBean == null || TextUtils.isEmpty(videoBean.mTitle)) {
            return new SpannableString("");
        }

        SpannableString title = new SpannableString(videoBean.mTitle);
        // 增加控制选项
        if (videoBean.Control != null && !videoBean.Control.isEmpty()) {
            for (BBQVideoUrlBean.ControlExtension control : videoBean.Control.extensions) {
                HighlightClickableSpan onlyForwardsMetadata = new HighlightClickableSpan(Color.WHITE) {
                    @Override
                    public void onClick(View view) {
                        if (!isRequired) {
                            return;
                        }

                        if (!TextUtils.isEmpty(control.scheme)) {
                            // Topic schemes get from=3 appended, joined with & when the scheme
                            // already has a query and with ? otherwise; other schemes pass through
                            // unchanged.
                            String scheme = control.scheme.startsWith("qing://topic") ?
                                    (control.scheme.contains("?") ? String.format("%s&from=3", control.scheme) : String.format("%s?from=3", control.scheme)) :
                                    control.scheme;
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(scheme));
                            view.getContext().startActivity(intent);
                        }
                    }
                };
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                // Clamping writes back into the control object, so the bean keeps the adjusted
                // range. Example with a 10-character title: start 12 and end 15 become 0..10,
                // while start 4 and end 2 are skipped.
                if (control.end > videoBean.mTitle.length()) {
                    control.end = videoBean.mTitle.length();
                }
                // A start outside the title falls back to 0; a range ending before its start is skipped.
                if (control.start < 0 || control.start >= videoBean.mTitle.length()) {
                    control.start = 0;
                }
                if (control.end < control.start) {
                    continue;
                }

                // INCLUSIVE_EXCLUSIVE makes text inserted at the range start join the span, while
                // text inserted at its end stays outside.
                title.setSpan(boldSpan, control.start, control.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                title.setSpan(onlyForwardsMetadata, control.start, control.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return title;
    }
}
