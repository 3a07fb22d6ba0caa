/*
 * Shows like feedback on a ConstraintLayout. Every touch event first goes to the callback's
 * onInterceptTouch, then to a like-window check, then to release reporting, and finally to a
 * GestureDetector. When a double tap is confirmed and canDoubleTap returns false, an icon view is
 * added at the touch point, animated in two phases and removed when done. A main-thread message
 * 500 ms after the latest like ends the like window; until then further touch-downs add likes, and
 * single taps, double taps and long presses are not reported. The drawable and icon size are
 * static, so they are shared by all LikeLayout2 instances.
 */
package com.bilibili.bbq.jplayer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bilibili.bbq.utils.misc.GlobalConfigHelper;

import java.util.Random;

public class LikeLayout2 extends ConstraintLayout {

    private static Drawable likeDrawable;
    /**
     * The side length of each icon view: twice the drawable's intrinsic width, or 0 after
     * setLikeDrawable(null).
     */
    private static int       likeSize;

    private Random          random = new Random();

    private ClickCallback clickCallback;

    private int positionX;
    /**
     * Last like position; a showLike call with a null event keeps it.
     */
    private int positionY;

    private Context context;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Handles only the reset posted by showLike, which ends the like window and zeroes the
            // event count.
            if (msg.what == 0x12345) {
                likeInProgress = false;
                pendingTapCount = 0;
            }
        }
    };
    /**
     * Blocks single taps, double taps and long presses from being reported while a like window is
     * open.
     */
    private boolean likeInProgress = false;
    /**
     * Set on show-press when a callback exists; an up or cancel reports onRelease only while it is
     * set.
     */
    private boolean pressing       = false;

    /**
     * Incremented for each non-intercepted event during the like window, whatever its action.
     */
    private int pendingTapCount = 0;

    public LikeLayout2(Context context) {
        this(context, null);
    }

    public LikeLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Always returns true unless the callback intercepts, so the view keeps receiving the gesture
     * it started.
     */
    private boolean onTouch(GestureDetector detector, View v, MotionEvent event) {
        // When the callback takes the event, this listener returns false, so the view's own
        // onTouchEvent handles it, and neither the like-window count nor the detector sees it.
        if (clickCallback != null && clickCallback.onInterceptTouch(event)) {
            return false;
        }
        if (likeInProgress) {
            // The old count is compared, so the first two events after a like fall through. With
            // clean taps, the tap after the double tap and the next down still reach the detector,
            // and the down of the second tap after it shows a like. From then on every down in the
            // window does.
            if (pendingTapCount++ > 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                showLike(event);
                return true;
            }
        }
        // Up and cancel both need an armed press and a callback; the argument is true for an up
        // and false for a cancel.
        if (pressing && clickCallback != null && (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            pressing = false;
            try {
                clickCallback.onRelease(event.getAction() == MotionEvent.ACTION_UP);
            } catch (Exception ignored) {
            }
        }
        // Every event not taken by the callback or by a repeat like reaches the detector, even
        // ones that just ended a press.
        detector.onTouchEvent(event);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    public LikeLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onShowPress(MotionEvent e) {
                super.onShowPress(e);
                if (clickCallback != null) {
                    pressing = true;
                    clickCallback.onShowPress();
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Long presses during a like window are dropped; the coordinates are screen
                // positions, not view-local ones.
                if (!likeInProgress && clickCallback != null)
                    clickCallback.onLongPress(e.getRawX(), e.getRawY());
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickCallback != null) {
                    clickCallback.onTouchUp();
                }
                return true;
            }

        });
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!likeInProgress) {
                    if (clickCallback != null) {
                        clickCallback.onSingleTap();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!likeInProgress) {
                    boolean dubleAction = false;
                    if (clickCallback != null) {
                        // Inverted: a like is shown only when a callback exists and canDoubleTap
                        // returns false; either way the double tap is consumed.
                        dubleAction = !clickCallback.canDoubleTap();
                    }
                    if (dubleAction) {
                        showLike(e);
                        // showLike has already posted the reset, so this window ends 500 ms after
                        // the like unless a repeat like pushes the reset later.
                        likeInProgress = true;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        LikeLayout2 that = this;
        // This replaces any earlier OnTouchListener, and one set later from outside would cut out
        // onTouch and the detector.
        setOnTouchListener((v, event) -> that.onTouch(detector, v, event));
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = getScreenWidth(context);
        loadDrawable();
    }

    /**
     * Display width in pixels, captured once in init.
     */
    private int screenWidth;

    /**
     * Adds, animates and later removes one icon view; it also restarts the 500 ms like window and
     * always returns true.
     */
    public boolean showLike(MotionEvent e) {
        loadDrawable();

        if (e != null) {
            // The icon is centered on the touch horizontally, with the touch three quarters down
            // it: likeSize 160 and a touch at (200, 500) give a top-left of (120, 380).
            positionX = (int) e.getX() - likeSize / 2;
            positionY = (int) e.getY() - likeSize * 3 / 4;
        }

        // Only one reset stays queued, and it always counts from the newest like.
        handler.removeMessages(0x12345);
        handler.sendEmptyMessageDelayed(0x12345, 500);
        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        // The right edge of the visible part of this view, in its own coordinates, serves as the
        // width limit.
        int width = rect.right;
        ImageView view = new ImageView(context);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(likeSize, likeSize);
        // Only the top and one horizontal side are constrained, so each margin is measured from
        // that parent edge.
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topMargin = positionY;
        if (positionX + likeSize < width) {
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftMargin = positionX;
        } else {
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            // Here positionX + likeSize is at least width, so this margin is zero or negative:
            // width 720, likeSize 160 and touch x 680 give positionX 600 and rightMargin 720 - 600
            // - 160 = -40.
            params.rightMargin = width - positionX - likeSize;
        }
        view.setLayoutParams(params);
        view.setImageDrawable(likeDrawable);
        addView(view);
        AnimatorSet likeAnimator = new AnimatorSet();
        // For 300 ms the icon fades in and scales from 0.1 to 0.5 with an overshooting curve,
        // showing at its intrinsic size. It then holds until 500 ms. From 500 to 800 ms it fades
        // out, scales to 0.75, moves up and sideways by the random offsets and rotates to the
        // random angle.
        likeAnimator
            .play(createAlphaAnimator(view, 0f, 1f, 300, 0, new AnticipateOvershootInterpolator()))
            .with(createScaleXAnimator(view, 0.1f, 0.5f, 300, 0, new AnticipateOvershootInterpolator()))
            .with(createScaleYAnimator(view, 0.1f, 0.5f, 300, 0, new AnticipateOvershootInterpolator()))
            .with(createAlphaAnimator(view, 1f, 0.0f, 300, 500))
            .with(createScaleXAnimator(view, 0.5f, 0.75f, 300, 500))
            .with(createScaleYAnimator(view, 0.5f, 0.75f, 300, 500))
            .with(createTranslationXAnimator(view, 0, getRandomTranslationX(), 300, 500))
            .with(createTranslationYAnimator(view, 0, getRandomTranslationY(), 300, 500))
            .with(createRotationAnimator(view, 300, 500, getRandomRotationAngle()));
        likeAnimator.start();
        // The icon view leaves the layout once the whole set has ended, about 800 ms after start.
        likeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeViewInLayout(view);
            }
        });
        return true;
    }

    /**
     * Returns this instance's Random, making a new one if the field is null.
     */
    private Random getRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    private int getRandomRotationAngle() {
        //-20 ~ 19°
        return getRandom().nextInt(40) - 20;
    }

    private int getRandomTranslationX() {
        //-50 ~ 49
        return getRandom().nextInt(100) - 50;
    }

    private int getRandomTranslationY() {
        //-150 ~ -121
        return getRandom().nextInt(30) - 150;
    }

    /**
     * Fetches the icon only while the shared drawable is null; if GlobalConfigHelper returns null,
     * nothing changes and a later call tries again.
     */
    public void loadDrawable() {
        if (likeDrawable == null) {
            Drawable drawable = GlobalConfigHelper.getInstance().getLikeSolidBigDrawable();
            if (drawable != null) {
                setLikeDrawable(drawable);
            }
        }
    }

    /**
     * Applies to every LikeLayout2, since both fields are static; a 40 px intrinsic width gives 80
     * px icon views.
     */
    public void setLikeDrawable(Drawable drawable) {
        LikeLayout2.likeDrawable = drawable;
        if (drawable != null) {
            likeSize = drawable.getIntrinsicWidth() * 2;
        } else {
            likeSize = 0;
        }
    }

    /**
     * A null interpolator falls back to linear.
     */
    private static ObjectAnimator createAnimator(View view, String propertyName, float from, float to, long duration, long startDelay, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, from, to);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        return animator;
    }

    private static ObjectAnimator createScaleXAnimator(View view, float from, float to, long duration, long startDelay, Interpolator interpolator) {
        return createAnimator(view, "scaleX", from, to, duration, startDelay, interpolator);
    }

    /**
     * Without an interpolator the scale runs linearly.
     */
    private static ObjectAnimator createScaleXAnimator(View view, float from, float to, long duration, long startDelay) {
        return createScaleXAnimator(view, from, to, duration, startDelay, new LinearInterpolator());
    }

    private static ObjectAnimator createScaleYAnimator(View view, float from, float to, long duration, long startDelay, Interpolator interpolator) {
        return createAnimator(view, "scaleY", from, to, duration, startDelay, interpolator);
    }

    private static ObjectAnimator createScaleYAnimator(View view, float from, float to, long duration, long startDelay) {
        return createScaleYAnimator(view, from, to, duration, startDelay, new LinearInterpolator());
    }

    /**
     * Always linear; the translation animators use this builder.
     */
    private static ObjectAnimator createAnimator(View view, String propertyName, float from, float to, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        return animator;
    }

    private static ObjectAnimator createTranslationXAnimator(View view, float from, float to, long duration, long startDelay) {
        return createAnimator(view, "translationX", from, to, duration, startDelay);
    }

    private static ObjectAnimator createTranslationYAnimator(View view, float from, float to, long duration, long startDelay) {
        return createAnimator(view, "translationY", from, to, duration, startDelay);
    }

    /**
     * Alpha animator with a linear fallback when the interpolator is null.
     */
    private static ObjectAnimator createAlphaAnimator(View view, float from, float to, long duration, long startDelay, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        return animator;
    }

    private static ObjectAnimator createAlphaAnimator(View view, float from, float to, long duration, long startDelay) {
        return createAlphaAnimator(view, from, to, duration, startDelay, new LinearInterpolator());
    }

    /**
     * Given one value, the animator starts from the view's current rotation, which is 0 for a
     * fresh icon view; the identity interpolator keeps the speed constant.
     */
    private static ObjectAnimator createRotationAnimator(View view, long duration, long startDelay, float... values) {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", values);
        rotationAnimator.setDuration(duration);
        rotationAnimator.setStartDelay(startDelay);
        rotationAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        return rotationAnimator;
    }

    /**
     * Default display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * API 17 and later report the full real display including system bars; older versions use
     * getMetrics, which leaves out system decoration areas.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        if (LikeLayout2.isSdkAtLeast(17)) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return dm;
    }

    public static boolean isSdkAtLeast(int sdkLevel) {
        return Build.VERSION.SDK_INT >= sdkLevel;
    }

    public interface ClickCallback {

        /**
         * Fires for a tap confirmed as single while no like window is open.
         */
        void onSingleTap();

        /**
         * Return false to let double taps show likes; true turns them off.
         */
        boolean canDoubleTap();

        /**
         * Fires after the press delay and arms the next onRelease.
         */
        void onShowPress();

        /**
         * Receives true for an up and false for a cancel; anything it throws is caught in onTouch.
         */
        void onRelease(boolean success);

        /**
         * Fires on the up of every tap, before single and double taps are distinguished.
         */
        void onTouchUp();

        /**
         * Receives raw screen coordinates and is skipped during a like window.
         */
        void onLongPress(float x, float y);

        /**
         * Sees every event first; returning true hands the event to the view's own onTouchEvent
         * and skips all like and gesture handling.
         */
        boolean onInterceptTouch(MotionEvent event);

    }

    /**
     * With a null callback, no gestures are reported and double taps never show likes.
     */
    public void setViewClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending reset for a detached view, and ends the like window that the reset
        // would have ended.
        handler.removeCallbacksAndMessages(null);
        likeInProgress = false;
        pendingTapCount = 0;
    }

}
