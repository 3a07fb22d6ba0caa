/*
 * Shows comment text and, for replies, makes the addressed user's name a tappable link. setContent
 * stores a Content supplier and wraps the prefix string in a ReplyPrefix. applyContent then runs
 * once a Layout exists, deferred through post when it does not yet. Content.decorate measures the
 * text against that Layout and appends the prefix, moving it to a new line when it would not fit
 * after the last line. For text starting with the reply marker and a positive userId, the name
 * before the first full-width colon gets a UserLinkSpan, and ClickableMovementMethod routes taps
 * on it.
 */
package com.bilibili.bbq.comment.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bilibili.qing.R;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.lib.router.Router;

public class ContentTextView extends AppCompatTextView {

    /**
     * Last text taken from the Content. setContent compares against it to skip repeat work, and it
     * is reset to null when the content is cleared or replaced.
     */
    private CharSequence contentText;

    private Content contentProvider;
    private Prefix prefix;

    public ContentTextView(Context context) {
        this(context, null);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    /**
     * A null content clears the text. When the new text equals the stored one the call returns
     * early, so a different prefix or userId alone does not redraw.
     */
    public void setContent(Content content, String prefix, long userId) {
        this.contentProvider = content;
        if (contentProvider == null) {
            clearContent();
            setText(null);
            return;
        }

        CharSequence newContent = contentProvider.getText();
        if (TextUtils.equals(contentText, newContent)) {
            return;
        }
        clearContent();

        contentText = newContent;
        this.prefix = new ReplyPrefix(getContext(), prefix);
        Layout layout = getLayout();
        // Before the first layout pass getLayout() is null, so the work is posted to run after it.
        // refreshLayout skips the work if the layout is still missing then.
        if (layout == null) {
            post(() -> refreshLayout(userId));
        } else {
            applyContent(layout, userId);
        }
    }

    private void refreshLayout(long userId) {
        Layout layout = getLayout();
        if (layout != null) {
            applyContent(layout, userId);
        }
    }

    public void applyContent(Layout layout, long userId) {
        if (contentText.toString().startsWith("回复 ") && userId > 0) {
            //找到第一个：
            int end = contentText.toString().indexOf("：");
            // The first three characters are the fixed marker, so end is below 3 only when no
            // colon is found (-1). The text is then decorated without a link.
            if (end < 3) {
                setText(contentProvider.decorate(contentText, layout, prefix));
                return;
            }
            CharSequence sequence = contentProvider.decorate(contentText, layout, prefix);
            SpannableString originContent = new SpannableString(sequence);
            // Offsets count in the decorated text, which for PlainContent starts with contentText
            // unchanged. Example: for the marker followed by "Ann：hi", end is 6, so characters 3
            // to 6 ("Ann") are shrunk and linked.
            originContent.setSpan(new RelativeSizeSpan(0.95F), 3, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originContent.setSpan(new UserLinkSpan(getContext(), userId), 3, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(originContent);
            setMovementMethod(ClickableMovementMethod.getInstance());
            // Comes after setMovementMethod, which enables focus and clicks on a TextView, and
            // turns them back off. Taps still reach the movement method through TextView's own
            // touch handling.
            setFocusable(false);
            setClickable(false);
            setLongClickable(false);
        } else {
            setText(contentProvider.decorate(contentText, layout, prefix));
        }
    }

    private void clearContent() {
        contentText = null;
    }

    private static class UserLinkSpan extends ClickableSpan {

        private long userId;

        private int color;

        public UserLinkSpan(Context context, long userId) {
            this.userId = userId;
            this.color = context.getResources().getColor(R.color.bbq_text_color_secondary_dark);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(color);//设置文字颜色
            paint.setUnderlineText(false);//去除超链接的下划线
        }

        @Override
        public void onClick(View widget) {
            // Opens the user's space page with the id under the "mid" key. For a non-positive id
            // or the logged-in account's own id, a tap does nothing.
            if (userId > 0 && userId != AccountService.getInstance().getUserId()) {
                Router.getGlobal()
                        .with(widget.getContext())
                        .withLong("mid", userId)
                        .open("activity://bbq/space");
            }
        }
    }

    /**
     * Turns taps on ClickableSpans into clicks; touches elsewhere fall back to BaseMovementMethod.
     */
    private static class ClickableMovementMethod extends BaseMovementMethod {

        private static ClickableMovementMethod instance;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates, subtracting padding and adding
                // scroll, so the offset matches the text as drawn.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    ClickableSpan clickSpan = link[0];
                    // DOWN highlights the span by selecting its range, and UP fires its click;
                    // both return true to consume the touch. Other actions, such as MOVE, go to
                    // the base class.
                    if (action == MotionEvent.ACTION_UP) {
                        clickSpan.onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(clickSpan), buffer.getSpanEnd(clickSpan));
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        }

        public static MovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickableMovementMethod();
            }

            return instance;
        }
    }

    public interface Content {

        CharSequence getText();

        CharSequence decorate(CharSequence text, Layout layout, Prefix prefix);
    }

    public static class PlainContent implements ContentTextView.Content {

        private CharSequence text;

        public PlainContent() {
        }

        public PlainContent(CharSequence text) {
            this.text = text;
        }

        @Override
        public CharSequence getText() {
            return text;
        }

        @Override
        public CharSequence decorate(CharSequence text, Layout layout, Prefix prefix) {
            // Without text, a layout or prefix text, the input is returned unchanged.
            if (TextUtils.isEmpty(text) || layout == null || TextUtils.isEmpty(prefix.getText())) {
                return text;
            }

            TextPaint paint = layout.getPaint();
            // Lays the text out again with the view's paint, width and spacing to learn the width
            // of its last line.
            StaticLayout staticLayout = new StaticLayout(text, paint, layout.getWidth(),
                    layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);

            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int lastLine = staticLayout.getLineCount() - 1;
            float lineMax = staticLayout.getLineMax(lastLine);

            float width = staticLayout.getWidth();
            float prefixWidth = prefix.measureWidth(paint);
            if (lineMax > width - prefixWidth) {
                builder.append("\n");
            }
            builder.append(prefix.getText());
            return builder;
        }
    }

    public abstract static class Prefix {

        private CharSequence cachedText;

        public Prefix() {

        }

        /**
         * build() runs on the first call and its result is kept. A null result would be rebuilt on
         * every call.
         */
        public final CharSequence getText() {
            if (cachedText == null) {
                cachedText = build();
            }
            return cachedText;
        }

        public abstract CharSequence build();

        public abstract float measureWidth(Paint paint);
    }

    /**
     * Renders the name at 0.85 size in the secondary text color. An empty or null name gives an
     * empty prefix, which decorate treats as no prefix.
     */
    public static final class ReplyPrefix extends Prefix {

        private Context context;

        private String name;

        public ReplyPrefix(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        @Override
        public CharSequence build() {
            if (TextUtils.isEmpty(name)) {
                return "";
            }

            int color = context.getResources().getColor(R.color.bbq_text_color_secondary_dark);
            SpannableString spannableString = new SpannableString(name);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.85F), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return spannableString;
        }

        @Override
        public float measureWidth(Paint paint) {
            CharSequence text = getText();
            if (TextUtils.isEmpty(text)) {
                return 0;
            }
            return paint.measureText(text, 0, text.length());
        }
    }
}
