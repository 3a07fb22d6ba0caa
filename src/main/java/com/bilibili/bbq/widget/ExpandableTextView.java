/*
 * A TextView that shows long text cut to a maximum number of lines, ending in an ellipsis and a
 * trailing description, and switches to the full text with its own description when tapped,
 * animating its height between the two. setOriginText applies the raw text and waits for a
 * pre-draw pass so the real Layout exists. It then decides whether the text has more lines than
 * maxRetractLines, builds the collapsed string through the TextProvider and shows it. expand and
 * collapse swap between the cached expanded and retracted strings, drive a ValueAnimator on the
 * layout params height and report each step to the ExpandListener. Touches on ClickableSpans are
 * dispatched before normal click handling, so a span tap does not toggle.
 */
package com.bilibili.bbq.widget;

import com.bilibili.qing.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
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
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.ExpandInterpolator;

import java.util.Arrays;

/**
 * 可扩张折叠的文本
 */
public class ExpandableTextView extends AppCompatTextView {

    /**
     * 展开回调
     */
    public interface ExpandListener {

        /**
         * 是否可展开/收起的状态发生变化
         *
         * @param expandable 是否可展开
         */
        void onExpandStateChanged(boolean expandable);

        /**
         * 真正展开/收起状态发生变化
         *
         * @param expanded 是否展开
         * @param height   内容高度
         */
        void onExpandStateChangedDelayed(boolean expanded, int height);

        /**
         * 开始做展开/收起动画
         *
         * @param start    动画起点状态<br>
         *                 start==true&&end==false 从展开到收起<br>
         *                 start==false&&end==true 从收起到展开<br>
         * @param expanded 展开或收起
         */
        void onExpandStateChangedAnimated(boolean start, boolean expanded);
    }

    /**
     * 文本拦截器
     */
    public interface TextInterceptor {
        /**
         * 拦截过滤显示文本
         *
         * @param text     原文本
         * @param expanded 是否展开状态
         * @return 显示文本
         */
        @Nullable
        CharSequence interceptText(CharSequence text, boolean expanded);
    }

    /**
     * 文本提供者
     */
    public interface TextProvider {

        /**
         * 获取原始的Text
         *
         * @return 原始文本
         */
        CharSequence getOriginText();

        /**
         * 给原始文本添加展开描述
         *
         * @param originText 原始文本
         * @param layout     layout
         * @param desc       描述提供者
         * @return 最终的带expandable文本
         */
        CharSequence appendExpandedDesc(CharSequence originText, Layout layout, @NonNull Description desc);

        /**
         * 给原始文本添加折叠描述
         *
         * @param originText 原始文本
         * @param layout     layout
         * @param desc       描述提供者
         * @param maxLines   最大显示的行数
         * @return 最终的带collapsible的文本
         */
        CharSequence appendRetractedDesc(CharSequence originText, Layout layout, @NonNull Description desc, int maxLines);
    }

    /**
     * Default provider that pads with spaces so the description sits at the right end of the last
     * line; it takes paint, width, alignment and spacing from the Layout it is given.
     */
    public static class SimpleTextProvider implements TextProvider {
        // 原始文本
        private CharSequence originText;

        public SimpleTextProvider() {
        }

        public SimpleTextProvider(CharSequence originText) {
            this.originText = originText;
        }

        @Override
        public CharSequence getOriginText() {
            return originText;
        }

        /**
         * Lays the full text out again to find the width of its last line, then keeps the
         * description on that line or moves it to a new one. With width 300 and a 60 px
         * description, a last line of 250 exceeds 240, so a newline is added and 240 px of spaces
         * precede the description; a last line of 100 gets 140 px of spaces instead.
         */
        @Override
        public CharSequence appendExpandedDesc(CharSequence originText, Layout layout, @NonNull Description desc) {
            // With no text, no layout or no description text, the original is returned unchanged
            // and no padding is added.
            if (TextUtils.isEmpty(originText) || layout == null || TextUtils.isEmpty(desc.getText())) {
                return originText;
            }
            // 最后一行 多个行
            TextPaint textPaint = layout.getPaint();
            Layout originLayout = new StaticLayout(originText, textPaint, layout.getWidth(), layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
            SpannableStringBuilder builder = new SpannableStringBuilder(originText);
            float startWidth;
            int bottomLineCount = originLayout.getLineCount() - 1;
            float lineWidth = originLayout.getWidth();
            float topMax = originLayout.getLineMax(bottomLineCount);
            float descWidth = desc.measureWidth(textPaint);
            if (topMax > lineWidth - descWidth) {
                builder.append("\n");
                startWidth = 0;
            } else {
                startWidth = topMax;
            }
            appendSpaces(builder, textPaint, lineWidth - descWidth - startWidth);
            builder.append(desc.getText());
            return builder;
        }

        /**
         * Keeps every full line before the last visible one, fits as much of that last line as
         * leaves room for "... " and the description, and pads the gap with spaces. The Layout
         * must have at least maxRetractLines lines, because getLineStart and getLineEnd index line
         * maxRetractLines - 1.
         */
        @Override
        public CharSequence appendRetractedDesc(CharSequence originText, Layout layout, @NonNull Description desc, int maxRetractLines) {
            if (TextUtils.isEmpty(originText) || layout == null) {
                return originText;
            }
            // Zero lines means nothing is shown collapsed, which is signalled by returning null
            // instead of text.
            if (maxRetractLines == 0) {
                return null;
            }
            TextPaint textPaint = layout.getPaint();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int maxLinesOffset = maxRetractLines - 1;
            int lineStart = layout.getLineStart(maxLinesOffset);
            int lineEnd = layout.getLineEnd(maxLinesOffset);
            float retractWidth = layout.getWidth();
            // Trailing whitespace, including the line's newline, is dropped so it does not count
            // toward the fitted width.
            CharSequence subSpannable = trim(originText.subSequence(lineStart, lineEnd), false, true);
            int length = subSpannable.length();
            float ellipsizedWidth = retractWidth - desc.measureWidth(textPaint);
            String ellipsizeStr = "... ";
            ellipsizedWidth -= textPaint.measureText(ellipsizeStr);
            float[] ellipsisWidths = new float[1];
            // breakText returns how many characters fit within ellipsizedWidth and writes their
            // measured width into ellipsisWidths[0], which sizes the padding below.
            int breakIndex = textPaint.breakText(subSpannable, 0, length, true, ellipsizedWidth, ellipsisWidths);
            // When not one character fits, the last visible line is dropped entirely and the
            // ellipsis follows the earlier lines.
            if (breakIndex <= 0) {
                builder.append(originText.subSequence(0, lineStart));
            } else {
                builder.append(trim(originText.subSequence(0, lineStart + breakIndex), false, true));
            }
            builder.append(ellipsisStr).append(" ");
            // The padding width subtracts the fitted text width and the fixed SPACE_WIDTH, which
            // stands for the single space appended after the ellipsis.
            appendSpaces(builder, textPaint, ellipsizedWidth - ellipsisWidths[0] - SPACE_WIDTH);
            builder.append(desc.getText());
            return builder;
        }

        /**
         * Appends as many spaces as fit in width, rounded down, and one fewer when the leftover is
         * under half a space, so the padding never exceeds width. With 5 px spaces, 23 px gives 4
         * spaces (leftover 3) and 21 px gives 3 (leftover 1).
         */
        public static void appendSpaces(SpannableStringBuilder builder, Paint paint, float width) {
            if (width <= 0)
                return;
            float spaceWidth = paint.measureText(" ");
            int spaceNumber = spaceWidth > 0 ? (int) (width / spaceWidth) : 0;
            if (width % spaceWidth < (spaceWidth / 2)) {
                spaceNumber--;
            }
            if (spaceNumber > 0) {
                char[] spaces = new char[spaceNumber];
                Arrays.fill(spaces, ' ');
                builder.append(new StringBuilder().append(spaces));
            }
        }
    }

    /**
     * 展开/折叠的描述文本
     */
    public static abstract class Description {

        /**
         * Filled on the first getText call and kept afterwards, so createText runs once per
         * instance unless it returns null.
         */
        private CharSequence cachedText;

        public abstract CharSequence createText();

        /**
         * 测量指定画笔下文本的宽度
         *
         * @param paint 画笔
         * @return 文本宽度
         */
        public abstract float measureWidth(Paint paint);

        public final CharSequence getText() {
            if (cachedText == null) {
                cachedText = createText();
            }
            return cachedText;
        }
    }

    /**
     * Description with no text and zero width, used through the shared emptyDesc wherever no
     * description is set or shown.
     */
    public static final class EmptyDescription extends Description {
        @Override
        public CharSequence createText() {
            return "";
        }

        @Override
        public float measureWidth(Paint paint) {
            return 0;
        }
    }

    /**
     * Description whose text is tinted with R.color.black over its whole length; measureWidth
     * measures the cached, tinted text.
     */
    public static final class ColoredDescription extends Description {
        private Context context;
        private String text;

        public ColoredDescription(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public CharSequence createText() {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            int color = context.getResources().getColor(R.color.black);
            SpannableString string = new SpannableString(text);
            string.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return string;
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

    /**
     * Holds no state, so a single instance is shared by every view.
     */
    private static final EmptyDescription emptyDesc = new EmptyDescription();
    // 展开文本提供者
    private TextProvider textProvider;
    // 回调
    private ExpandListener expandListener;
    // 文本拦截器
    private TextInterceptor textInterceptor;
    // 原始文本
    private CharSequence originText;
    // 其实也就是全文
    private CharSequence expandedText;
    /**
     * Cached collapsed string built from the current layout; resetState clears it together with
     * expandedText, so new text rebuilds both.
     */
    private CharSequence retractedText;
    // 展开/收起描述
    private Description expandedDesc;
    private Description retractedDesc;
    // 是否显示描述文本
    private boolean showExpandedDesc, showRetractedDesc;
    // 是否展开状态
    private boolean expanded;
    // 是否可展开
    private boolean collapsible;
    // 切换展开折叠状态 动画改变高度的时候 一些点击不可用
    private boolean animating;
    // 折叠/展开时的高度
    private int retractedHeight, expandedHeight;
    // 保存当前状态的高度
    private int savedHeight, baseHeight;
    // 最大折叠行数
    private int maxRetractLines;
    /**
     * Updated by every setText call; onMeasure forces a zero height while it is true.
     */
    private boolean isEmpty;
    // 是否允许点击切换
    private boolean enableTouchToggle = true;
    // 当前文本等待执行的测量监听
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    // 折叠/展开点击处理
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 切换展开状态
            toggle();
        }
    };

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Missing description strings fall back to emptyDesc, both show flags default to true, and
     * maxRetractLines defaults to 5 and is clamped to at least 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        String expandedText = attributes.getString(R.styleable.ExpandableTextView_expandedDesc);
        String collapsedText = attributes.getString(R.styleable.ExpandableTextView_retractedDesc);
        showExpandedDesc = attributes.getBoolean(R.styleable.ExpandableTextView_showExpandedDesc, true);
        showRetractedDesc = attributes.getBoolean(R.styleable.ExpandableTextView_showRetractedDesc, true);
        maxRetractLines = attributes.getInt(R.styleable.ExpandableTextView_maxRetractLines, 5);
        maxRetractLines = Math.max(maxRetractLines, 0);
        attributes.recycle();

        if (TextUtils.isEmpty(expandedText)) {
            this.expandedDesc = emptyDesc;
        } else {
            this.expandedDesc = new ColoredDescription(getContext(), expandedText);
        }

        if (TextUtils.isEmpty(collapsedText)) {
            this.retractedDesc = emptyDesc;
        } else {
            this.retractedDesc = new ColoredDescription(getContext(), collapsedText);
        }
    }

    /**
     * 设置原始文本，ExpandableTextView内部会自动根据展开和折叠状态决定使用展开文本还是折叠文本
     */
    public void setOriginText(TextProvider contentProvider) {
        // The text is applied through setText first and processed in a one-shot pre-draw listener,
        // because the collapse decision needs the Layout the framework builds for the view's
        // actual width.
        this.textProvider = contentProvider;
        if (this.textProvider == null) {
            resetState();
            setText(null);
            return;
        }
        // 文本未变化时不重复处理
        CharSequence originText = this.textProvider.getOriginText();
        // Text equal by content (TextUtils.equals) keeps the current state and any pending
        // listener; new text resets everything.
        if (TextUtils.equals(this.originText, originText)) {
            return;
        }
        resetState();
        this.originText = originText;
        // The newest listener is stored in preDrawListener; a listener from an earlier call finds
        // it has been replaced, removes itself and lets the frame draw.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (preDrawListener != this) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
                // 测量前临时关闭点击事件
                if (enableTouchToggle) {
                    setOnClickListener(null);
                }
                // Removed before measuring so the work runs once per text.
                getViewTreeObserver().removeOnPreDrawListener(this);
                final Layout layout = getLayout();
                if (layout == null) {
                    return false;
                }
                // Setting expanded first also lets showCollapsedText, which acts only when
                // expanded is true, switch to the retracted text below.
                expanded = true; // 确保获取的hight是展开的
                // retractedHeight receives the height of the full text plus the expanded
                // description; expand later animates toward this value.
                retractedHeight = measureCollapsedHeight(layout);
                baseHeight = retractedHeight;

                // With maxRetractLines 3, a four-line text becomes collapsible and a three-line
                // text is left as it is.
                if (layout.getLineCount() > maxRetractLines) {
                    collapsible = true;

                    showCollapsedText();
                    requestLayout(); // trigger onMeasure
                    if (enableTouchToggle) {
                        setOnClickListener(clickListener);
                    }
                } else {
                    collapsible = false;
                    requestLayout();
                    showExpandedText(savedHeight);
                }
                if (expandListener != null) {
                    expandListener.onExpandStateChanged(collapsible);
                }
                // Returning false cancels this draw; the requested layout draws the new text on a
                // later frame.
                return false;
            }
        });
        setText(originText);
    }

    /**
     * Clears the flags, heights and cached strings; savedHeight, the descriptions and the
     * listeners are kept.
     */
    private void resetState() {
        animating = false;
        expanded = false;
        collapsible = false;
        retractedHeight = 0;
        expandedHeight = 0;
        originText = null;
        expandedText = null;
        retractedText = null;
    }

    /**
     * Returns the height needed for the full text plus the expanded description: it lays that text
     * out with the same paint, width and spacing, and corrects for the difference in top and
     * bottom padding between the two layouts. Without an expanded description to show, it returns
     * the current height.
     */
    private int measureCollapsedHeight(Layout layout) {
        if (TextUtils.isEmpty(expandedDesc.getText()) || !showExpandedDesc || layout == null) {
            return getHeight();
        }
        CharSequence text = getExpandedText(layout, originText);
        Layout expandedLayout = new StaticLayout(text, layout.getPaint(), layout.getWidth(), layout.getAlignment(),
                layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
        return expandedLayout.getHeight() + (layout.getBottomPadding() - layout.getTopPadding())
                - (expandedLayout.getBottomPadding() - expandedLayout.getTopPadding());
    }

    /**
     * Builds the expanded text once per origin text and reuses it until resetState clears the
     * cache.
     */
    private CharSequence getExpandedText(Layout layout, CharSequence originText) {
        if (textProvider == null) {
            return originText;
        }
        if (expandedText == null) {
            expandedText = textProvider.appendExpandedDesc(originText, layout, expandedDesc);
        }
        return expandedText;
    }

    /**
     * Works like getExpandedText but substitutes emptyDesc when showRetractedDesc is false; the
     * flag is read only while the cache is empty.
     */
    private CharSequence getRetractedText(Layout layout, CharSequence originText) {
        if (textProvider == null) {
            return originText;
        }
        Description desc = showRetractedDesc ? this.retractedDesc : emptyDesc;
        if (retractedText == null) {
            retractedText = textProvider.appendRetractedDesc(originText, layout, desc, maxRetractLines);
        }
        return retractedText;
    }

    /**
     * Does nothing for text that fits; otherwise it picks collapse or expand from the current
     * state.
     */
    public void toggle() {
        if (!collapsible) {
            return;
        }
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * 展开
     */
    public void expand() {
        // Ignored while an animation runs, so repeated taps cannot start overlapping animators.
        if (animating || !collapsible || expanded) {
            return;
        }
        if (null != this.expandListener) {
            this.expandListener.onExpandStateChangedAnimated(false, true);
        }
        // 根据最大折叠行数来源确定展开高度
        expandedHeight = maxRetractLines != 0 ? getHeight() : 0;
        // savedHeight is later passed to onExpandStateChangedDelayed when the text collapses.
        savedHeight = expandedHeight;
        // Without a measured target height, the text switches at once with no animation.
        if (retractedHeight <= 0 || expandedHeight < 0) {
            showExpandedText(retractedHeight);
            return;
        }
        // 动画改变高度
        getLayoutParams().height = expandedHeight;
        // The height is pinned to its current value before the text grows, so the view keeps its
        // size until the animator moves it from expandedHeight to retractedHeight.
        showExpandedText(retractedHeight);
        ValueAnimator valueAnimator = createHeightAnimator(this, expandedHeight, retractedHeight);
        valueAnimator.setDuration(ANIM_DUR_EXPAND_OR_RETRACT);
        valueAnimator.setInterpolator(new ExpandInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // WRAP_CONTENT lets the view follow later text or width changes once the animation
                // has finished.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * 显示展开的text
     */
    private void showExpandedText(final int height) {
        // Acts only on collapsible text that is currently collapsed. The interceptor may replace
        // the string just before it is shown, while the cache keeps the unintercepted version; a
        // null result empties the text, so isEmpty makes the view measure to zero height.
        if (originText == null || !collapsible || expanded) {
            return;
        }
        expanded = true;
        CharSequence text = originText;
        if (!TextUtils.isEmpty(text)) {
            CharSequence expandedText = getExpandedText(getLayout(), originText);
            if (textInterceptor != null) {
                expandedText = textInterceptor.interceptText(expandedText, expanded);
            }
            setText(expandedText);
        }
        if (null != this.expandListener) {
            this.expandListener.onExpandStateChangedDelayed(expanded, height);
        }
    }

    /**
     * 折叠
     */
    public void collapse() {
        // 动画期间不处理点击事件
        if (animating || !collapsible || !expanded) {
            return;
        }
        if (null != this.expandListener) {
            this.expandListener.onExpandStateChangedAnimated(true, false);
        }
        if (retractedHeight == 0) {
            // 高度为0时直接显示折叠文本，不做折叠动画
            showCollapsedText();
            return;
        }
        // Animates from retractedHeight, the full-text height, back to expandedHeight, the height
        // recorded when expanding; the full text stays visible until onAnimationEnd swaps in the
        // collapsed string.
        ValueAnimator valueAnimator = createHeightAnimator(this, retractedHeight, expandedHeight);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showCollapsedText();
                animating = false;
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        valueAnimator.setDuration(ANIM_DUR_EXPAND_OR_RETRACT);
        valueAnimator.setInterpolator(new ExpandInterpolator());
        valueAnimator.start();
    }

    /**
     * 显示折叠的text
     */
    public void showCollapsedText() {
        // Public, so callers can collapse without animation; the retracted string comes from the
        // cache or is built from the current layout.
        if (originText == null || !collapsible || !expanded) {
            return;
        }
        expanded = false;
        CharSequence text = getRetractedText(getLayout(), originText);
        setText(text);
        if (null != this.expandListener) {
            this.expandListener.onExpandStateChangedDelayed(expanded, savedHeight);
        }
    }

    /**
     * 切换View高度动画
     */
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        // Each frame writes the animated value into the layout params and requests a layout, so
        // the parent measures the view at that height.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return animator;
    }

    public void setTextInterceptor(TextInterceptor inter) {
        this.textInterceptor = inter;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Read at the next measurement and whenever the retracted text is built; negative values are
     * stored as given, unlike the attribute value.
     */
    public void setMaxRetractLines(int maxRetractLines) {
        this.maxRetractLines = maxRetractLines;
    }

    /**
     * Null falls back to emptyDesc so later getText calls always have a description; an already
     * cached expandedText keeps the old description until the text changes.
     */
    public void setExpandedDesc(Description expandedDesc) {
        this.expandedDesc = expandedDesc;
        if (this.expandedDesc == null) {
            this.expandedDesc = emptyDesc;
        }
    }

    public void setRetractedDesc(Description retractedDesc) {
        this.retractedDesc = retractedDesc;
        if (this.retractedDesc == null) {
            this.retractedDesc = emptyDesc;
        }
    }

    public void setShowExpandedDesc(boolean show) {
        this.showExpandedDesc = show;
    }

    public void setShowRetractedDesc(boolean show) {
        this.showRetractedDesc = show;
    }

    /**
     * 去掉首尾空格
     *
     * @param source 原始字符串
     * @param left   是否去掉首空格
     * @param right  是否去掉尾空格
     * @return 去掉首尾空格后的字符串
     */
    public static CharSequence trim(CharSequence source, boolean left, boolean right) {
        int len = source.length();
        int st = 0;
        int off = 0;
        if (left) {
            while (st < len && source.charAt(off + st) <= ' ') {
                st++;
            }
        }
        if (right) {
            while (st < len && source.charAt(off + len - 1) <= ' ') {
                len--;
            }
        }
        return st > 0 || len < source.length() ? source.subSequence(st, len) : source;
    }

    /**
     * Attaches or removes the toggle click listener at once; onPreDraw reads this flag again when
     * it re-attaches the listener after measuring.
     */
    public void setEnableTouchToggle(boolean enableTouchToggle) {
        this.enableTouchToggle = enableTouchToggle;
        if (this.enableTouchToggle) {
            setOnClickListener(clickListener);
        } else {
            setOnClickListener(null);
        }
    }

    /**
     * TextView's setText overloads route through this one, so isEmpty is current before the next
     * measure.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // set flag
        this.isEmpty = text == null || text.length() == 0;
        super.setText(text, type);
    }

    /**
     * Appended after the fitted text and followed by one space, whose width SPACE_WIDTH stands for
     * when the padding is sized.
     */
    private static final String ellipsisStr = "...";
    private static final float SPACE_WIDTH = 5f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An explicit layout height of 0 and empty text both force an exact zero height.
        boolean specifyZeroHeight = getLayoutParams() != null && getLayoutParams().height == 0;
        if (isEmpty || specifyZeroHeight) {
            // 文本为空或指定高度为0时，按0高度测量
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Duration in milliseconds, shared by the expand and collapse animators.
     */
    private static final int ANIM_DUR_EXPAND_OR_RETRACT = 300;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Span clicks are tried first; when a span is hit the event is consumed, and the view's
        // own click listener, which toggles, does not run.
        if (isEnabled() && dispatchSpanClick(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Converts the touch point to text coordinates by removing padding and adding scroll, then
     * finds the character offset under it and looks for ClickableSpans there. On ACTION_DOWN the
     * span's range is selected; on ACTION_UP the first span's onClick runs (URLSpans excluded) and
     * the click sound plays. Both cases return true. A down or up touch off any span clears the
     * selection; every other case returns false.
     */
    private boolean dispatchSpanClick(MotionEvent event) {
        CharSequence text = getText();
        if (!(text instanceof Spanned)) {
            return false;
        }
        Spanned buffer = (Spanned) text;
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    try {
                        if (links[0] instanceof URLSpan) {
                            ((URLSpan) links[0]).getURL();
                        } else {
                            links[0].onClick(this);
                        }
                        playSoundEffect(SoundEffectConstants.CLICK);
                    } catch (Exception e) {

                    }
                } else if (buffer instanceof Spannable) {
                    Selection.setSelection((Spannable) buffer, buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                }
                return true;
            } else {
                if (buffer instanceof Spannable) {
                    Selection.removeSelection((Spannable) buffer);
                }
            }
        }
        return false;
    }
}
