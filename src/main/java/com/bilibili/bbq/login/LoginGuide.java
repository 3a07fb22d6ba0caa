/*
 * Shows a login prompt as a full-screen overlay on the activity's content view, and removes it
 * when a countdown ends, when its root is touched, or when the guide or confirm view is clicked.
 * Callers set it up through Builder, whose build() copies the settings into a new guide and shows
 * it at once, so building and showing are one step. The Builder's context must be a
 * FragmentActivity, because show casts it to find the content view. dismiss() is guarded by a
 * flag, so whichever trigger fires first tears the overlay down and later triggers do nothing.
 */
package com.bilibili.bbq.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.qing.R;

public class LoginGuide implements View.OnClickListener {

    private ViewGroup contentView;
    private ViewGroup guideRoot;
    private View guideView;
    private ImageView guideIcon;
    private TextView messageView;
    private TextView confirmView;

    private CharSequence messageText;
    private CharSequence confirmText;
    private View.OnClickListener confirmListener;
    private DismissListener dismissListener;

    private CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds; applyParams overwrites this default, and show puts 5000
     * back when the value is zero or negative.
     */
    private int duration = 5000;
    /**
     * Set on the first dismiss and never cleared, so each guide instance shows and dismisses only
     * once.
     */
    private boolean dismissed;


    /**
     * Inflates with no parent and then adds the view with MATCH_PARENT params so the overlay
     * covers the whole content area. This must run before dismiss(), which uses contentView and
     * guideRoot.
     */
    private void show(Context context) {
        contentView = (ViewGroup) ((FragmentActivity) context).findViewById(android.R.id.content);
        View view = LayoutInflater.from(context).inflate(R.layout.bbq_dialog_login_guide, null);
        contentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        guideRoot = (ViewGroup) view.findViewById(R.id.login_guide_root_view);
        guideView = view.findViewById(R.id.login_guide_view);
        guideIcon = (ImageView) view.findViewById(R.id.login_guide_icon);
        messageView = (TextView) view.findViewById(R.id.login_guide_msg);
        confirmView = (TextView) view.findViewById(R.id.login_guide_confirm);
        guideView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // GuideParams.duration stays 0 when setDuration is never called, and applyParams copies
        // that 0 here, so this check restores the 5000 ms default.
        if (duration <= 0) {
            duration = 5000;
        }

        // Only a null text falls back to a string resource. An empty confirm text passes this
        // check and is then skipped below, so the layout's own confirm label stays.
        if (messageText == null) {
            messageText = context.getText(R.string.bbq_user_login_guide);
        }
        if (confirmText == null) {
            confirmText = context.getText(R.string.bbq_user_login_now);
        }
        messageView.setText(messageText);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }

        // Touches that a clickable child such as the confirm view handles go to onClick instead.
        // Returning false leaves the touch unconsumed, so the guide is dismissed without
        // swallowing the event.
        guideRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });

        // Ticks every second but onTick is empty; only onFinish matters, and it dismisses after
        // the full duration.
        countDownTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                dismiss();
            }

        };
        countDownTimer.start();
    }

    /**
     * Clicks on both the guide body and the confirm view land here. The overlay is removed first,
     * and the click event is sent only when a confirm listener was given; that listener receives
     * whichever view was clicked.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (confirmListener != null) {
            new TrackEvent.Builder().setEventId("bbq.general.player.login-guide.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build().send();
            confirmListener.onClick(v);
        }
    }

    /**
     * Touch, click and timer all call this, but only the first call removes the guide, stops the
     * timer and notifies the dismiss listener.
     */
    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        contentView.removeView(guideRoot);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Copies every builder field, nulls and zeros included, so unset values replace the field
     * defaults before show() fills them in.
     */
    private void applyParams(GuideParams params) {
        duration = params.duration;
        messageText = params.messageText;
        confirmText = params.confirmText;
        confirmListener = params.confirmListener;
        dismissListener = params.dismissListener;
        show(params.context);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Holds the builder's settings until build(); any field never set stays null or 0.
     */
    private static class GuideParams {

        Context context;
        int duration;
        CharSequence messageText;
        CharSequence confirmText;
        View.OnClickListener confirmListener;
        DismissListener dismissListener;

        public GuideParams(Context context) {
            this.context = context;
        }
    }

    public static class Builder {

        private GuideParams params;

        public Builder(Context context) {
            params = new GuideParams(context);
        }

        public Builder setDuration(int duration) {
            params.duration = duration;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.messageText = message;
            return this;
        }

        public Builder setConfirm(CharSequence message, View.OnClickListener listener) {
            params.confirmText = message;
            params.confirmListener = listener;
            return this;
        }

        public Builder setDismissListener(DismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        private LoginGuide createGuide() {
            LoginGuide guide = new LoginGuide();
            guide.applyParams(params);
            return guide;
        }

        /**
         * Each call creates and shows a separate overlay from the same params.
         */
        public LoginGuide build() {
            return createGuide();
        }

    }


}
