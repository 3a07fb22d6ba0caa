/*
 * Wraps a thumbless seek bar with current-time and total-time labels, shows a thumb only while the
 * user touches it, and can play a one-time pulse behind the progress point to guide the user.
 * Touch and seek events pass through this class to an optional outside listener. User drags update
 * the current-time text and make updateProgress ignore calls until shortly after release.
 * Programmatic progress changes start the pulse when it is enabled and move its background to
 * follow the progress position. totalTime, maxProgress and screenWidth are shared by the time
 * conversion and the pulse placement.
 */
package com.bilibili.bbq.jplayer.widget.player;

import com.bilibili.qing.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.DensityUtils;

import com.bilibili.bbq.utils.misc.ViewAnimations;

public class HintProgressBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private View progressContainer;
    private TextView progressText;
    private TextView totalTimeText;
    private ImageView animBackground;
    private AppCompatSeekBar progressBar;
    private View progressBarContainer;

    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private AnimationListener animationListener;

    private boolean guideAnimationAvailable;
    private AnimatorSet guideAnimator;

    private Drawable thumbDrawable;

    /**
     * Held in milliseconds, since formatTime counts 1000 per second.
     */
    private long totalTime;                //视频总时长
    private final int minProgress = 0;           //progressBar最小刻度
    private int maxProgress = 100;                 //progressBar最大刻度
    private boolean guideRunning = false; //判断动画是否启动

    private boolean userSeeking = false; //用户拖拽中，忽略外部进度更新

    public interface AnimationListener {
        void onGuideAnimationStart();
    }

    /**
     * Width used to place the pulse; it starts as the screen width and is replaced by the measured
     * width.
     */
    private int screenWidth;
    private float thumbHalfWidth;

    public HintProgressBar(Context context) {
        this(context, null);
    }

    public HintProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        initDimensions(context);
        bindViews(context);
    }

    private void initDimensions(Context context) {
        setGuideAnimationAvailable(false);
        screenWidth = DensityUtils.getScreenWidth(context);
        // Half of a 9 dp thumb in px, for example 13.5 at density 3; moveGuide subtracts it from
        // the pulse's start margin.
        thumbHalfWidth = DensityUtils.dpToPx(context, 9f) * 1.0f / 2;
    }

    private void bindViews(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.bbq_hint_progress_bar, this, false);
        progressContainer = content.findViewById(R.id.video_progress_container);

        progressText = content.findViewById(R.id.tv_video_progress);
        totalTimeText = content.findViewById(R.id.tv_total_time);

        animBackground = content.findViewById(R.id.iv_anim_bg);
        progressBar = content.findViewById(R.id.video_progress_bar);
        progressBarContainer = content.findViewById(R.id.video_progress_bar_container);
        // The thumb stays hidden until a touch or the pulse shows it; the drawable is kept so it
        // can be put back.
        progressBar.setThumb(null);
        thumbDrawable = context.getResources().getDrawable(R.drawable.bbq_seekbar_thumb_small);
        // Wires the touch and seek listeners, so the bar is draggable by default.
        setDraggableState(true);
        addView(content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (measuredWidth > 0) {
            // The measured width replaces the screen width for pulse placement; a spec size of 0
            // keeps the old value.
            screenWidth = measuredWidth;
        }
    }

    public boolean isGuideAnimationAvailable() {
        return guideAnimationAvailable;
    }

    /**
     * 设置引导动画可用开关
     */
    public void setGuideAnimationAvailable(boolean state) {
        guideAnimationAvailable = state;
    }

    public void cancelGuideAnimation() {
        // The flag is cleared before cancelling; the cancel callback clears it too and restores
        // the thumb.
        setGuideAnimationAvailable(false);
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }

    public void setProgress(int progress) {
        // Unlike updateProgress, this applies even while the user is dragging.
        progressBar.setProgress(progress);
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        // Also changes the scale used by progressToTime, the drag time label and moveGuide.
        progressBar.setMax(maxProgress);
    }

    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    //根据进度条确定视频的播放位置
    public long progressToTime(int progress) {
        // Example: progress 50 of 100 with a 120000 ms total gives 60000 ms.
        return (long) ((progress - minProgress) * 1.0f / (maxProgress - minProgress)
                * totalTime);
    }

    public void setTotalTime(long time) {
        totalTime = time;
        updateTotalTimeText();
    }

    private void updateTotalTimeText() {
        showTotalTime(totalTime);
    }

    private void showTotalTime(long time) {
        totalTime = time;
        // Shown with a leading slash so it reads after the current-time label.
        totalTimeText.setText(String.format("/%s", formatTime(time)));
    }

    private void showCurrentTime(long time) {
        progressText.setText(formatTime(time));
    }


    /*
     *格式化耗时计时   xx:xx:xx or xx:xx => 12:25:07 or 02:07
     *分别是时 分 秒
     */
    private String formatTime(long time) {
        // Zero and negative times both show as 00:00.
        if (time <= 0) {
            return "00:00";
        }
        long day = time / (24 * 60 * 60 * 1000);
        // Whole days are taken off and not shown, so only the time left within a day is formatted.
        time = time - day * (24 * 60 * 60 * 1000);

        long hour = time / (60 * 60 * 1000);
        time = time - hour * (60 * 60 * 1000);

        long minute = time / (60 * 1000);
        time = time - minute * (60 * 1000);

        long second = time / 1000;

        String minuteStr;
        String secondStr;
        String hourStr;

        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = "" + hour;
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = "" + minute;
        }

        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = "" + second;
        }
        // Hours appear only when non-zero: 3725000 ms gives 01:02:05, and 127000 ms gives 02:07.
        if (!hourStr.equals("00")) {
            return hourStr + ":" + minuteStr + ":" + secondStr;
        }
        return minuteStr + ":" + secondStr;
    }


    //用户拖拽时不更新进度
    public void updateProgress(int progress, long duration) {
        // Updates are dropped while the user drags so the bar stays where the finger put it.
        if (userSeeking) {
            return;
        }
        progressBar.setProgress(progress);
    }

    private void startGuideAnimation() {
        // Only one pulse runs at a time, so repeated programmatic progress changes do not restart
        // it.
        if (guideRunning) return;

        guideRunning = true;
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        // Remembered so the end callbacks hide the thumb only if it was hidden before the pulse.
        final boolean hadThumb = progressBar.getThumb() != null;

        // fire up animations
        final int repeatCount = 1;
        final long duration = 600;
        guideAnimator = new AnimatorSet();
        // Scales the background 1 to 3 to 1 and fades its alpha 0 to 0.3 to 0, with the same
        // duration and repeat count for all three so they run together.
        guideAnimator.playTogether(
                ViewAnimations.pulseScaleX(animBackground, 1f, 3f, 1f, duration, repeatCount),
                ViewAnimations.pulseScaleY(animBackground, 1f, 3f, 1f, duration, repeatCount),
                ViewAnimations.pulseAlpha(animBackground, 0f, 0.3f, 0f, duration, repeatCount)
        );

        guideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                animBackground.setVisibility(INVISIBLE);
                guideRunning = false;
                guideAnimator = null;
                //when had thumb and do nothing else
                if (!hadThumb) {
                    hideThumb();
                }
                // Disabling here means the pulse plays once for each
                // setGuideAnimationAvailable(true).
                setGuideAnimationAvailable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animBackground.setVisibility(INVISIBLE);
                guideRunning = false;
                guideAnimator = null;
                //when had thumb and do nothing else
                if (!hadThumb) {
                    hideThumb();
                }
                setGuideAnimationAvailable(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animBackground.setVisibility(VISIBLE);
                showThumb();
            }
        });
        guideAnimator.start();
        if (animationListener != null) {
            // Notified right after start(), not from the animator's own start callback.
            animationListener.onGuideAnimationStart();
        }
    }

    //背景跟随进度条thumb移动
    private void moveGuide(int progress) {
        if (animBackground == null) return;

        ViewGroup.LayoutParams layoutParams = animBackground.getLayoutParams();
        // Only ConstraintLayout params carry the start margin used here; with any other layout the
        // background stays put.
        if (!(layoutParams instanceof ConstraintLayout.LayoutParams)) return;
        ConstraintLayout.LayoutParams parentParams = (ConstraintLayout.LayoutParams) layoutParams;

        // Example: width 1080, progress 50 of 100 and a half thumb of 13.5 give 540 - 13.5,
        // truncated to 526 px.
        parentParams.setMarginStart((int)
                (screenWidth * progress * 1.0f / (maxProgress - minProgress) - thumbHalfWidth));
        animBackground.setLayoutParams(parentParams);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Drags turn the progress into milliseconds the same way as progressToTime, for the
            // current-time label.
            long duration = (long) ((progress - minProgress) * 1.0f
                    / (maxProgress - minProgress) * totalTime);
            showCurrentTime(duration);
        } else {
            //手动滑动的时候不启动动画！！！
            if (isGuideAnimationAvailable()) {
                // Starts on the first programmatic change once enabled; later changes only move
                // the background.
                startGuideAnimation();
                moveGuide(progress);
            }
        }
        if (seekBarListener != null) {
            // The outside listener gets every change, from the user or not.
            seekBarListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set first so updateProgress stops moving the bar during the drag.
        userSeeking = true;

        showThumb();
        progressContainer.setVisibility(VISIBLE);
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag clears 50 ms after release, so updates that arrive right after the release are
        // still ignored.
        progressContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                userSeeking = false;
            }
        }, 50);

        hideThumb();
        progressContainer.setVisibility(GONE);

        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(seekBar);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setDraggableState(boolean state) {

        if (progressBar == null || progressBarContainer == null) {
            return;
        }

        // Disabling also removes this class as seek listener, which stops the time label and the
        // pulse.
        progressBar.setEnabled(state);

        if (state) {
            progressBar.setOnTouchListener((v, event) -> handleTouch(v, event));
            progressBar.setOnSeekBarChangeListener(this);

            progressBarContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the container are passed to the bar unchanged, in the container's
                    // coordinates.
                    return progressBar.onTouchEvent(event);
                }
            });

        } else {
            progressBar.setOnTouchListener(null);
            progressBar.setOnSeekBarChangeListener(null);
            progressBarContainer.setOnTouchListener(null);
        }
    }

    private boolean handleTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            showThumb();
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            hideThumb();
        }
        // Returns false so the bar still receives and handles the event after the thumb toggles.
        return false;
    }

    public void showThumb() {
        if (progressBar != null) {
            progressBar.setThumb(thumbDrawable);
            // Relayout so the bar reflects the thumb change.
            progressBar.requestLayout();
        }
    }

    public void hideThumb() {
        if (progressBar != null) {
            progressBar.setThumb(null);
            progressBar.requestLayout();
        }
    }
}
