/*
 * Builds a full-window alert with an optional icon, title, HTML-capable message, a clickable
 * second message line, up to three buttons and an optional custom view in a container. Builder
 * collects settings into one AlertParams object. create() copies them into the dialog's fields
 * through applyParams, wires clicks on the custom view, and sets the dismiss, show and
 * outside-touch behaviour. The views exist only once onCreate runs on first show; it inflates the
 * layout, looks the views up and replays every stored field through the public setters. One shared
 * click listener routes mask, button and second-message clicks by view id.
 */
package com.bilibili.bbq.baseui.widget.dialog;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import app.common.DensityUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 标准控件，包括图标 标题(Primary_title) 副标题(Secondary_title) 按钮(btn1 btn2 btn3)
 *
 * <p>
 * 根据是否传入相关的参数，自行适配控件的显示与隐藏，例如不传入图标id，图标就不显示
 *
 * <p>
 * 也支持在中间插入自定义控件
 *
 */
@SuppressWarnings({"PMD", "PmdFieldDeclarationsShouldBeAtStartOfClass"})
public class BaseAlertDialog extends androidx.appcompat.app.AppCompatDialog {

    // Layout view used as the backdrop; buttonClickListener dismisses the dialog on a click here
    // only when cancelable is set.
    private View maskView;

    /**
     * 对话框图标
     */
    private int iconRes;
    /**
     * 主标题
     */
    private CharSequence title;
    /**
     * 副标题
     */
    private CharSequence subtitle;

    /**
     * 副标题颜色
     */

    private int subtitleColor;

    /**
     * 第一个按钮的文字
     */
    private CharSequence positiveText;

    /**
     * 第二个按钮的文字，即取消按钮
     */
    private CharSequence negativeText;

    /**
     * 第三个按钮的文字
     */
    private CharSequence neutralText;

    /**
     * 第一个按钮的背景
     */
    private int positiveBackgroundRes;

    /**
     * 第二个按钮的背景
     */
    private int negativeBackgroundRes;

    /**
     * 第三个按钮的背景
     */
    private int neutralBackgroundRes;

    /**
     * 第一个按钮的点击事件
     */
    private DialogInterface.OnClickListener positiveListener;

    /**
     * 第二个按钮的点击事件
     */
    private DialogInterface.OnClickListener negativeListener;

    /**
     * 第三个按钮的点击事件
     */
    private DialogInterface.OnClickListener neutralListener;


    /**
     * 自定义内容视图
     */
    private View customView;

    // Spacer whose top margin setCustomView sets: 0 when a custom view is shown, 10dp when none
    // is.
    private Space spaceView;

    /**
     * 可以被cancel,点击mask将关闭弹窗
     */
    private boolean cancelable;

    // Subtitle height in pixels, applied by setSubtitle only when greater than 0. The AlertParams
    // default is WRAP_CONTENT, a negative constant, so the layout's own height is kept unless the
    // Builder sets one.
    private int messageHeight;

    // These view references are assigned in onCreate, so every public setter that touches them
    // needs onCreate to have run first.
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView neutralButton;
    private FrameLayout customContainer;

    // A colour of 0 means keep the layout's colour, so setTitleColor and setSubtitleColor skip it;
    // a fully transparent 0x00000000 cannot be applied this way.
    private int titleColor;
    // Passed to Html.fromHtml for the title, subtitle and second message when useHtml is set;
    // either may be null.
    private Html.ImageGetter imageGetter;
    private Html.TagHandler tagHandler;

    private DialogInterface.OnKeyListener keyListener;
    // Text of the extra line shown in secondMessageButton; a click on it reports which 4 and
    // leaves the dialog open.
    private CharSequence secondMessage;

    // When false, setNegativeButton hides the negative button whatever text it is given.
    private boolean showNegativeButton;
    // Left-aligns the subtitle when set; false leaves the layout's gravity as it is.
    private boolean messageLeft;

    // Makes title, subtitle and second message parse as HTML; the AlertParams constructor turns it
    // on.
    private boolean useHtml;
    private Button secondMessageButton;
    private DialogInterface.OnClickListener secondMessageListener;

    // One listener for all clickable views, dispatched by id. Positive and neutral report which 1
    // and 3, then dismiss. Negative reports 2, then calls cancel(), which also fires any
    // OnCancelListener before dismissing. The second message reports 4 and stays open, and the
    // mask closes the dialog only if cancelable. In every closing branch the user listener runs
    // first.
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.alert_dialog_btn1) {
                if (positiveListener != null) {
                    positiveListener.onClick(BaseAlertDialog.this, 1);
                }
                dismiss();

            } else if (viewId == R.id.alert_dialog_btn2) {
                if (negativeListener != null) {
                    negativeListener.onClick(BaseAlertDialog.this, 2);
                }
                cancel();

            } else if (viewId == R.id.alert_dialog_btn3) {
                if (neutralListener != null) {
                    neutralListener.onClick(BaseAlertDialog.this, 3);
                }
                dismiss();

            } else if (viewId == R.id.tv_alert_dialog_second_message) {
                if (secondMessageListener != null) {
                    secondMessageListener.onClick(BaseAlertDialog.this, 4);
                }

            } else if (viewId == R.id.alert_dialog_mask) {
                if (cancelable) {
                    dismiss();
                }
            }
        }
    };


    @SuppressWarnings("WeakerAccess")
    public BaseAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views exist only from here on; applyParams has already filled the fields that are
        // replayed below.
        setContentView(R.layout.bbq_base_alert_dialog);

        maskView = findViewById(R.id.alert_dialog_mask);
        iconView = findViewById(R.id.alert_dialog_icon);
        titleView = findViewById(R.id.alert_dialog_primary_title);
        subtitleView = findViewById(R.id.alert_dialog_secondary_title);
        secondMessageButton = findViewById(R.id.tv_alert_dialog_second_message);
        customContainer = findViewById(R.id.alert_dialog_custom_content);
        spaceView = findViewById(R.id.alert_dialog_space);
        neutralButton = findViewById(R.id.alert_dialog_btn3);
        negativeButton = findViewById(R.id.alert_dialog_btn2);
        positiveButton = findViewById(R.id.alert_dialog_btn1);

        maskView.setOnClickListener(buttonClickListener);
        neutralButton.setOnClickListener(buttonClickListener);
        negativeButton.setOnClickListener(buttonClickListener);
        positiveButton.setOnClickListener(buttonClickListener);
        secondMessageButton.setOnClickListener(buttonClickListener);

        Window window = getWindow();

        //overwriting animations
        window.setWindowAnimations(R.style.dialogWindowAnimation);

        // The window is stretched to the full screen and given a transparent background, so the
        // layout's own views fill it and draw whatever backdrop it defines.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        //background transparent
        window.setBackgroundDrawable(new ColorDrawable(0));

        // Replays the values copied by applyParams through the same setters callers use, so empty
        // text or a zero icon hides the matching view.
        setIconResource(iconRes);
        setPrimaryTitle(title);
        setSubtitle(subtitle);
        setSecondMessage(secondMessage);

        setTitleColor(titleColor);
        setSubtitleColor(subtitleColor);

        // Only a non-null view is pushed, so without a custom view the container keeps its layout
        // state and the spacer margin is left alone.
        if (customView != null) {
            setCustomView(customView);
        }
        setPositiveButton(positiveText, positiveListener);
        setNegativeButton(negativeText, negativeListener);
        setNeutralButton(neutralText, neutralListener);

        applyKeyListener(keyListener);

        // Passes cancelable to the base Dialog too, so it governs the back key as well as mask
        // clicks.
        setCancelable(cancelable);
    }

    // Given null, it leaves any key listener set earlier in place.
    private void applyKeyListener(DialogInterface.OnKeyListener listener) {
        if (listener != null) {
            setOnKeyListener(listener);
        }
    }

    private void setSubtitleColor(int color) {
        if (color != 0) {
            subtitleView.setTextColor(color);
        }
    }

    private void setTitleColor(int color) {
        if (color != 0) {
            titleView.setTextColor(color);
        }
    }

    /**
     * 设置positive Button
     *
     * @param positiveText     文字
     * @param positiveListener 点击事件
     */
    public void setPositiveButton(CharSequence positiveText, OnClickListener positiveListener) {
        // The background is always applied. A button with no text stays hidden.
        positiveButton.setBackgroundResource(positiveBackgroundRes);

        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        // Stored for buttonClickListener, which reads it at click time, so a later call replaces
        // the handler. A null listener still lets the click dismiss.
        this.positiveListener = positiveListener;
    }

    /**
     * 设置negative Button
     *
     * @param negativeText     文字
     * @param negativeListener 点击事件
     */
    public void setNegativeButton(CharSequence negativeText, OnClickListener negativeListener) {
        // hideNegativeButton on the Builder wins over any text: the button is hidden, and neither
        // the background nor the listener argument is stored.
        if (!showNegativeButton) {
            negativeButton.setVisibility(View.GONE);
            return;
        }
        negativeButton.setBackgroundResource(negativeBackgroundRes);

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        this.negativeListener = negativeListener;
    }

    /**
     * 设置neutral Button
     *
     * @param neutralText     文字
     * @param neutralListener 点击事件
     */
    public void setNeutralButton(CharSequence neutralText, OnClickListener neutralListener) {
        // Unlike the other two buttons, this one is made visible only when text is given and is
        // never hidden here. With empty text it keeps whatever visibility the layout or an earlier
        // call left.
        neutralButton.setBackgroundResource(neutralBackgroundRes);

        if (!TextUtils.isEmpty(neutralText)) {
            neutralButton.setText(neutralText);
            neutralButton.setVisibility(View.VISIBLE);
        }

        this.neutralListener = neutralListener;
    }

    /**
     * 设置图标
     *
     * @param iconRes 图标ID
     */
    public void setIconResource(int iconRes) {
        // Any value of 0 or below, including the unset default 0, hides the icon.
        if (iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     *
     * @param titleRes 标题
     */
    public void setPrimaryTitle(CharSequence titleRes) {
        // A null or empty title hides the view. With useHtml, the text is parsed with
        // FROM_HTML_MODE_LEGACY on API 24 and later and with the older overload below that, using
        // the stored imageGetter and tagHandler. Parsing works on toString(), so any spans already
        // on the CharSequence are dropped.
        if (!TextUtils.isEmpty(titleRes)) {
            if (useHtml) {
                Spanned span;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    span = Html.fromHtml(titleRes.toString(), Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
                } else {
                    // deprecated at API level 24
                    span = Html.fromHtml(titleRes.toString(), imageGetter, tagHandler);
                }
                titleView.setText(span);
            } else {
                titleView.setText(titleRes);
            }
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置副标题
     *
     * @param subtitle 副标题
     */
    public void setSubtitle(CharSequence subtitle) {
        if (!TextUtils.isEmpty(subtitle)) {
            if (useHtml) {
                Spanned span;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    span = Html.fromHtml(subtitle.toString(), Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
                } else {
                    // deprecated at API level 24
                    span = Html.fromHtml(subtitle.toString(), imageGetter, tagHandler);
                }
                subtitleView.setText(span);
            } else {
                subtitleView.setText(subtitle);
            }
            // Only LEFT is ever applied; false keeps the layout gravity rather than resetting it.
            if (messageLeft) {
                subtitleView.setGravity(Gravity.LEFT);
            }
            // Example: setMessageHeight(300) sets the subtitle's layout height to 300 px. The
            // default WRAP_CONTENT (-2) fails the check, so the layout value stays.
            if (messageHeight > 0) {
                ViewGroup.LayoutParams layoutParams = subtitleView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = messageHeight;
                }
            }
            // Lets link spans, such as those produced from anchor tags in the HTML, respond to
            // taps.
            subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置第三行文字
     *
     * @param secondMessage 第三行文字
     */
    public void setSecondMessage(CharSequence secondMessage) {
        // Same empty and HTML handling as the title, but the result is shown in a Button.
        if (!TextUtils.isEmpty(secondMessage)) {
            if (useHtml) {
                Spanned span;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    span = Html.fromHtml(secondMessage.toString(), Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
                } else {
                    //noinspection deprecation
                    span = Html.fromHtml(secondMessage.toString(), imageGetter, tagHandler);
                }
                secondMessageButton.setText(span);
            } else {
                secondMessageButton.setText(secondMessage);
            }
            secondMessageButton.setVisibility(View.VISIBLE);
        } else {
            secondMessageButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置自定义View显示
     *
     * @param view View
     */
    public void setCustomView(View view) {
        // The spacer margin stays 0 when a view is shown. With null it becomes 10dp converted to
        // pixels, or stays 0 if there is no context.
        int margin = 0;
        if (view != null) {
            // removeAllViews keeps at most one custom view in the container. addView throws if the
            // view already has a parent, which is why Builder.create inflates a fresh copy for
            // each dialog.
            customContainer.removeAllViews();
            customContainer.addView(view);
            customContainer.setVisibility(View.VISIBLE);
        } else {
            customContainer.removeAllViews();
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            customContainer.setVisibility(View.INVISIBLE);

            Context context = getContext();
            if (context != null) {
                margin = DensityUtils.dpToPx(context, 10.0F);
            }
        }
        // The cast requires the spacer's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
        params.topMargin = margin;
        spaceView.setLayoutParams(params);
    }

    // Empty override: pointer capture changes are ignored.
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    // Empty override: no keyboard shortcuts are offered.
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

    // Copies the settings the view code needs from the Builder's params into fields. It runs in
    // create(), before the views exist, and onCreate applies them later. The context,
    // canceledOnTouchOutside, the dismiss and show listeners, the view click map and the custom
    // layout bookkeeping are handled by create() itself.
    private void applyParams(AlertParams params) {
        iconRes = params.iconRes;
        title = params.title;
        subtitle = params.subtitle;

        positiveText = params.positiveText;
        negativeText = params.negativeText;
        neutralText = params.neutralText;

        positiveBackgroundRes = params.positiveBackgroundRes;
        negativeBackgroundRes = params.negativeBackgroundRes;
        neutralBackgroundRes = params.neutralBackgroundRes;

        positiveListener = params.positiveListener;
        negativeListener = params.negativeListener;
        neutralListener = params.neutralListener;

        customView = params.customView;

        titleColor = params.titleColor;
        subtitleColor = params.subtitleColor;

        cancelable = params.cancelable;

        imageGetter = params.imageGetter;
        tagHandler = params.tagHandler;

        secondMessage = params.secondMessage;
        secondMessageListener = params.secondMessageListener;

        keyListener = params.keyListener;
        showNegativeButton = params.showNegativeButton;
        messageLeft = params.messageLeft;
        useHtml = params.useHtml;
        messageHeight = params.messageHeight;
    }


    /**
     * 对话框的参数，由{@link Builder}收集
     */
    private static class AlertParams {

        /**
         * 当前context
         */
        Context context;

        /**
         * 对话框图标
         */
        int iconRes;

        /**
         * 对话框主标题
         */
        CharSequence title;

        /**
         * 标题颜色
         */
        int titleColor;

        /**
         * 对话框第二标题
         */
        CharSequence subtitle;

        /**
         * 第二标题颜色
         */
        int subtitleColor;

        /**
         * Positive Button 的点击事件
         */
        DialogInterface.OnClickListener positiveListener;

        /**
         * Negative Button 的点击事件
         */
        DialogInterface.OnClickListener negativeListener;

        /**
         * Neutral Button 的点击事件
         */
        DialogInterface.OnClickListener neutralListener;

        /**
         * 第二行文字点击事件
         */
        DialogInterface.OnClickListener secondMessageListener;

        /**
         * 自定义的内容视图，非空时加入到FrameLayout容器中
         */
        View customView;

        /**
         * 自定义视图的布局id，以及customView是否已交给某个对话框
         */
        int customLayoutId;
        /**
         * Set by create() once a dialog has received customView, so the next create() inflates
         * customLayoutId again and two dialogs never share one View. Builder.setCustomView clears
         * it.
         */
        boolean customViewTaken;

        /**
         * view点击事件
         */
        Map<Integer, View.OnClickListener> viewClickListeners;

        /**
         * Positive Button 的文字
         */
        CharSequence positiveText;

        /**
         * Negative Button 的文字
         */
        CharSequence negativeText;

        /**
         * Neutral Button 的文字
         */
        CharSequence neutralText;

        /**
         * Positive Button 的背景
         */
        int positiveBackgroundRes;

        /**
         * Negative Button 的背景
         */
        int negativeBackgroundRes;

        /**
         * Neutral Button 的背景
         */
        int neutralBackgroundRes;

        /**
         * 是否可取消，点击mask是否可关闭对话框
         */
        boolean cancelable = true;

        /**
         * 源Dialog属性
         */
        boolean canceledOnTouchOutside = true;
        /**
         * Passed straight to the dialog in create(), not through applyParams.
         */
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnShowListener showListener;

        /**
         * message为Html时，处理Html里面的图片
         */
        Html.ImageGetter imageGetter;
        Html.TagHandler tagHandler;

        CharSequence secondMessage;

        DialogInterface.OnKeyListener keyListener;

        /**
         * Defaults: the negative button is shown, the message keeps the layout gravity, and
         * messageHeight is WRAP_CONTENT, which setSubtitle ignores because it is not above 0.
         */
        boolean showNegativeButton = true;
        boolean messageLeft = false;
        boolean useHtml;
        int messageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        /**
         * Default backgrounds: the positive drawable for the positive button and the negative
         * drawable for the other two. HTML rendering is on from the start.
         */
        public AlertParams(Context context) {
            this.context = context;
            this.positiveBackgroundRes = R.drawable.bbq_dialog_positive_button_l_bg;
            this.negativeBackgroundRes = R.drawable.bbq_dialog_negative_button_l_bg;
            this.neutralBackgroundRes = R.drawable.bbq_dialog_negative_button_l_bg;
            this.useHtml = true;
        }
    }


    /**
     * AlertDialog的Builder，主要目标是将设置项目集中在内部类中统一处理<p>
     * <p>不需要关心参数具体如何使用
     */
    public static class Builder {
        /**
         * One params object serves every create() call. Later Builder calls affect only dialogs
         * created afterwards, while earlier dialogs keep the values applyParams copied at their
         * creation.
         */
        private AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }

        /**
         * 设置图标
         *
         * @param icon 图标
         */
        public Builder setIcon(int icon) {
            params.iconRes = icon;
            return this;
        }

        /**
         * 设置标题
         *
         * @param titleId 标题ID
         */
        public Builder setTitle(int titleId) {
            // Resolves the string resource at once, using the Builder's context.
            params.title = params.context.getText(titleId);
            return this;
        }

        /**
         * 设置标题
         *
         * @param title 标题
         */
        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * 设置消息文本
         *
         * @param messageId 消息文本
         */
        public Builder setMessage(int messageId) {
            params.subtitle = params.context.getText(messageId);
            return this;
        }

        /**
         * 设置消息文本
         *
         * @param message 消息文本
         */
        public Builder setMessage(CharSequence message) {
            params.subtitle = message;
            return this;
        }

        /**
         * 设置消息Html渲染的TagHandler
         *
         * @param handler TagHandler
         * @return Builder
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setTagHandler(Html.TagHandler handler) {
            params.tagHandler = handler;
            return this;
        }

        /**
         * 设置自定义View
         *
         * @param layoutId 自定义View的布局id
         */
        public Builder setCustomView(int layoutId) {
            // Inflated without a parent; customLayoutId is kept so create() can inflate a fresh
            // copy for each later dialog.
            params.customView = LayoutInflater.from(params.context).inflate(layoutId, null, false);
            params.customLayoutId = layoutId;
            params.customViewTaken = false;
            return this;
        }

        /**
         * 自定义View中子view的点击事件，点击后关闭对话框
         *
         * @param viewId       viewId
         * @param viewListener view点击事件
         */
        public Builder setViewClickListener(int viewId, View.OnClickListener viewListener) {
            // LinkedHashMap keeps registration order; a second call with the same id replaces the
            // earlier listener.
            if (params.viewClickListeners == null) {
                params.viewClickListeners = new LinkedHashMap<>();
            }

            params.viewClickListeners.put(viewId, viewListener);

            return this;
        }

        @SuppressWarnings("SpellCheckingInspection")
        public Builder setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
            params.keyListener = keyListener;
            return this;
        }

        /**
         * true selects the positive drawable, false the negative one.
         */
        private int getButtonBackground(boolean isLogin) {
            return isLogin ? R.drawable.bbq_dialog_positive_button_l_bg : R.drawable.bbq_dialog_negative_button_l_bg;
        }

        /**
         * 使用login样式
         *
         * @param btnText  buttonText
         * @param listener 按钮点击事件
         */
        public Builder setPositiveButton(int btnText, OnClickListener listener) {
            // The overloads without isLogin use the positive style for this button and the
            // negative style for the negative and neutral buttons.
            return setPositiveButton(true, btnText, listener);
        }

        /**
         * 使用login样式
         *
         * @param btnText  buttonText
         * @param listener 按钮点击事件
         */
        public Builder setPositiveButton(CharSequence btnText, OnClickListener listener) {
            return setPositiveButton(true, btnText, listener);
        }

        public Builder setPositiveButton(boolean isLogin, int btnText,
                                         DialogInterface.OnClickListener listener) {
            params.positiveBackgroundRes = getButtonBackground(isLogin);
            params.positiveText = params.context.getText(btnText);
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(boolean isLogin, CharSequence btnText,
                                         DialogInterface.OnClickListener listener) {
            params.positiveBackgroundRes = getButtonBackground(isLogin);
            params.positiveText = btnText;
            params.positiveListener = listener;
            return this;
        }

        /**
         * 隐藏取消(negative)按钮
         */
        public Builder hideNegativeButton() {
            // Checked in setNegativeButton, which then ignores any negative text or style.
            params.showNegativeButton = false;
            return this;
        }

        /**
         * 使用cancel样式
         *
         * @param btnText  buttonText
         * @param listener 按钮点击事件
         */
        public Builder setNegativeButton(int btnText, DialogInterface.OnClickListener listener) {
            return setNegativeButton(false, btnText, listener);
        }

        /**
         * 使用cancel样式
         *
         * @param btnText  buttonText
         * @param listener 按钮点击事件
         */
        public Builder setNegativeButton(CharSequence btnText, DialogInterface.OnClickListener listener) {
            return setNegativeButton(false, btnText, listener);
        }

        public Builder setNegativeButton(boolean isLogin, int btnText, DialogInterface.OnClickListener listener) {
            params.negativeBackgroundRes = getButtonBackground(isLogin);
            params.negativeText = params.context.getText(btnText);
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(boolean isLogin, CharSequence btnText, DialogInterface.OnClickListener listener) {
            params.negativeBackgroundRes = getButtonBackground(isLogin);
            params.negativeText = btnText;
            params.negativeListener = listener;
            return this;
        }

        /**
         * 使用cancel样式
         *
         * @param btnText  buttonText
         * @param listener 按钮点击事件
         */
        public Builder setNeutralButton(CharSequence btnText, DialogInterface.OnClickListener listener) {
            return setNeutralButton(false, btnText, listener);
        }

        public Builder setNeutralButton(boolean isLogin, CharSequence btnText, DialogInterface.OnClickListener listener) {
            params.neutralBackgroundRes = getButtonBackground(isLogin);
            params.neutralText = btnText;
            params.neutralListener = listener;
            return this;
        }

        /**
         * 是否可被取消，即点击mask将关闭整个弹窗
         */
        public Builder setCancelable2(boolean cancelable) {
            // Controls the mask click and, through Dialog.setCancelable in onCreate, the back key.
            params.cancelable = cancelable;
            return this;
        }

        /**
         * 点击外边是否可以隐藏dialog
         *
         * @param canceledOnTouchOutside 点击外边是否隐藏
         * @return Builder
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            // Applied to the base Dialog in create().
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 隐藏回调
         *
         * @param listener OnDismissListener
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        /**
         * 显示回调
         *
         * @param listener OnShowListener
         */
        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            params.showListener = listener;
            return this;
        }

        /**
         * 消息是否左对齐
         *
         * @param isLeft 是否左对齐
         * @return Builder
         */
        public Builder setMessageLeft(boolean isLeft) {
            params.messageLeft = isLeft;
            return this;
        }

        /**
         * 设置消息高度
         *
         * @param height 消息高度
         * @return Builder
         */
        public Builder setMessageHeight(int height) {
            params.messageHeight = height;
            return this;
        }

        /**
         * 创建AlertDialog，未显示
         */
        public BaseAlertDialog create() {
            // Reads params as they are now, so the same Builder can create several dialogs.
            BaseAlertDialog dialog = new BaseAlertDialog(params.context);
            // Each dialog needs its own instance of the custom view.
            if (params.customViewTaken) {
                // Example: the first create() after setCustomView(layout) uses the view inflated
                // there and sets customViewTaken; a second create() finds the flag set and
                // inflates a new view here.
                params.customView = LayoutInflater.from(params.context).inflate(params.customLayoutId, null, false);
            }
            // A null customView leaves the flag false, so nothing is inflated on the next call.
            params.customViewTaken = params.customView != null;
            dialog.applyParams(params);
            dialog.setOnDismissListener(params.dismissListener);
            dialog.setOnShowListener(params.showListener);
            // Listeners are attached to the custom view this dialog received; ids not found in it
            // are skipped without error.
            if (params.viewClickListeners != null && params.customView != null) {
                for (Map.Entry<Integer, View.OnClickListener> entry : params.viewClickListeners.entrySet()) {
                    View view = params.customView.findViewById(entry.getKey());
                    if (view != null) {
                        view.setOnClickListener(dispatchViewClick(entry, view, dialog));
                    }
                }
            }

            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);

            // Only an Activity context becomes the owner activity.
            if (params.context instanceof Activity) {
                dialog.setOwnerActivity((Activity) params.context);
            }
            return dialog;
        }

        /**
         * Runs the registered listener with the view that was looked up, then dismisses, even when
         * the registered listener is null.
         */
        private static View.OnClickListener dispatchViewClick(Map.Entry<Integer, View.OnClickListener> entry, View view, BaseAlertDialog dialog) {
            return v -> {
                if (entry.getValue() != null) {
                    entry.getValue().onClick(view);
                }

                dialog.dismiss();
            };
        }

        /**
         * 创建并显示AlertDialog
         */
        public BaseAlertDialog createAndShow() {
            // show() triggers onCreate on first display, which is when the stored settings reach
            // the views.
            BaseAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * 返回Builder的Context
         *
         * @return Context
         */
        public Context getContext3() {
            // Returns the same context as getContext().
            return params.context;
        }

        public DialogInterface.OnDismissListener getOnDismissListener() {
            return params.dismissListener;
        }

        public Context getContext() {
            return params.context;
        }
    }
}
