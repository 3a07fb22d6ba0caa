/*
 * Shows a guide overlay with a message, a progress bar with its percent text and a confirm button.
 * It is built through Builder into DialogParams, copied by applyParams and then drawn at once by
 * inflateView, so create() both builds and shows it; there is no separate show call. The overlay
 * is added to the activity's content view and removed by dismiss(), which runs on a click or when
 * a CountDownTimer runs out. Values left unset fall back to defaults: five seconds, 50% and the
 * two string resources.
 */
package com.bilibili.bbq.space;

import com.bilibili.qing.R;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


/**
 * 编辑资料模态对话框
 * 用于显示个人资料完成度等提示
 */
public class ProfileGuideDialog implements View.OnClickListener{

    /**
     * Display time in milliseconds; it is also used whenever the set duration is zero or negative.
     */
    private static final int DEFAULT_DURATION = 5000;

    private ViewGroup contentParent;
    private ViewGroup rootView;
    private View guideView;
    private ImageView iconView;
    private TextView msgView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView confirmView;

    private OnDismissListener dismissListener;
    private View.OnClickListener clickListener;

    private CountDownTimer timer;
    private int duration = DEFAULT_DURATION; //默认显示显示五秒
    private CharSequence titleText;
    private CharSequence buttonText;
    private int progress;

    public interface OnDismissListener{
        /**
         * Called when the dialog is dismissed.
         */
        void onDismiss();
    }

    /**
     * Requires a FragmentActivity context, because the overlay is added to that activity's
     * android.R.id.content view. Defaults are applied here, not in the Builder, so unset or
     * invalid values are replaced just before they are shown.
     */
    private void inflateView(Context context){
        contentParent = (ViewGroup) ((androidx.fragment.app.FragmentActivity) context).findViewById(android.R.id.content);
        View content = LayoutInflater.from(context).inflate(R.layout.bbq_dialog_profile_guide, null);
        contentParent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = (ViewGroup) content.findViewById(R.id.profile_guide_root_view);
        guideView = content.findViewById(R.id.profile_guide_view);
        iconView = (ImageView) content.findViewById(R.id.profile_guide_icon);
        msgView = (TextView) content.findViewById(R.id.profile_guide_msg);
        progressBar = (ProgressBar) content.findViewById(R.id.profile_progress_bar);
        progressText = (TextView) content.findViewById(R.id.profile_progress);
        confirmView = (TextView) content.findViewById(R.id.profile_guide_confirm);

        guideView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        if(duration <= 0){
            duration = DEFAULT_DURATION;
        }
        // A progress of 0 counts as unset, so setProgress(0) shows "50%", not "0%".
        if(progress <= 0){
            progress = 50; //默认是50%
        }
        if(titleText ==null){
            titleText = context.getText(R.string.bbq_profile_guide_title);
        }
        if(buttonText ==null){
            buttonText = context.getText(R.string.bbq_profile_guide_btn);
        }

        msgView.setText(titleText);
        // A non-null empty button text leaves the text the layout already has. Only null is
        // replaced by the string resource.
        if(!TextUtils.isEmpty(buttonText)){
            confirmView.setText(buttonText);
        }
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");

        // Returns false, so touches on the root view are not consumed here.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The tick interval is 1000 ms, but onTick does nothing, so only onFinish matters. For
        // example, setDuration(3000) dismisses the overlay after three seconds.
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();
    }

    /**
     * The timer is cancelled first, so a click followed by the countdown ending cannot remove the
     * view and notify the listener a second time. The dismiss listener fires on every call.
     */
    public void dismiss(){
        if(timer != null){
            timer.cancel();
        }
        //移除View
        contentParent.removeView(rootView);
        if(dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void applyParams(DialogParams dp){
        this.duration = dp.duration;
        this.titleText = dp.titleText;
        this.progress = dp.progress;
        this.buttonText = dp.buttonText;
        this.clickListener = dp.clickListener;
        this.dismissListener = dp.dismissListener;

        inflateView(dp.context);
    }


    /**
     * The guide body and the confirm button both land here. The overlay is dismissed before the
     * caller's click listener runs.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (clickListener != null){
            clickListener.onClick(v);
        }
    }

    /**
     * Holds the Builder's values until creation. Unset ints stay 0 and unset texts stay null,
     * which inflateView then turns into defaults.
     */
    private static class DialogParams{

        Context context;
        View.OnClickListener clickListener;
        CharSequence buttonText;
        CharSequence titleText;
        int progress;
        int duration;
        OnDismissListener dismissListener;

        public DialogParams(Context context){
            this.context = context;
        }
    }

    public static class Builder{
        private DialogParams dp;

        public Builder(Context context){
            dp = new DialogParams(context);
        }

        /**
         * 设置展示时间
         */
        public Builder setDuration(int duration){
            dp.duration = duration;
            return this;
        }

        /**
         * 设置展示文字
         */
        public Builder setTitle(CharSequence title){
            dp.titleText = title;
            return this;
        }

        /**
         * 设置按钮文字及点击回调
         */
        public Builder setButton(CharSequence ins, View.OnClickListener listener){
            dp.buttonText = ins;
            dp.clickListener = listener;
            return this;
        }

        /**
         * 设置进度
         */
        public Builder setProgress(int progress){
            dp.progress = progress;
            return this;
        }


        /**
         * Copying the params also inflates, attaches and starts the timer, so every create() call
         * puts a new overlay on screen.
         */
        private ProfileGuideDialog buildDialog(){
            ProfileGuideDialog dialog = new ProfileGuideDialog();
            dialog.applyParams(dp);
            return dialog;
        }

        public ProfileGuideDialog create(){
            return buildDialog();
        }
    }

}
