/*
 * Turns taps on this layout into like feedback. A touch listener passes each event through a
 * GestureDetector. When a double tap is confirmed and the callback's canDoubleTap returns false, a
 * like icon is added at the touch point; it pops in, then drifts up, turns, fades and is removed.
 * Each like opens a like window, held in likeInProgress and closed by a delayed main-thread
 * message 500 ms after the latest like. While the window is open, single taps, double taps and
 * long presses are not reported, and touch-downs after the first few events give more likes. The
 * icon drawable and its size are static, so all LikeLayout instances share them.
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
import android.widget.RelativeLayout;

import com.bilibili.bbq.utils.misc.GlobalConfigHelper;

import java.util.Random;

public class LikeLayout extends RelativeLayout {
    //点赞图标的Drawable和大小的引用
    private static Drawable likeDrawable;
    /**
     * Twice the drawable's intrinsic width, used for both sides of each icon view; only
     * setLikeDrawable changes it, so clearing the drawable leaves the old size until a new one is
     * set.
     */
    private static int likeSize;

    //点赞动画位移和旋转用的随机数
    private Random random = new Random();

    //这里的手势处理的回调，在双击点赞的时候需要进行处理操作，比如是否执行这个操作
    private ClickCallback clickCallback;

    //点赞图标左上角的位置
    private int positionX;
    /**
     * Taken from the latest event passed to showLike; a call with a null event reuses the previous
     * position, which starts at 0.
     */
    private int positionY;

    /**
     * Kept from construction so that each icon ImageView can be created from it.
     */
    private Context context;

    //这个Handle的作用是延迟消除掉点赞动画的标志位
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the reset message that showLike posts is handled here; it closes the like
            // window and restarts the event count for the next one.
            if (msg.what == 0x12345) {
                likeInProgress = false;
                pendingTapCount = 0;
            }
        }
    };
    /**
     * True from a double-tap like until the reset message runs; while it is true the detector
     * callbacks report no single taps, double taps or long presses.
     */
    private boolean likeInProgress = false;
    /**
     * Armed when the detector reports a show-press with a callback set, and cleared when an up or
     * cancel is reported through onRelease.
     */
    private boolean pressing = false;

    /**
     * Counts every touch event that onTouch sees during the like window, whatever its action, not
     * only downs; only the reset message and detach set it back to 0.
     */
    private int pendingTapCount = 0;

    public LikeLayout(Context context) {
        this(context, null);
    }

    public LikeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Works in a fixed order: like-window repeats first, then release reporting, then the
     * detector; it always returns true, so this view keeps getting the rest of each gesture.
     */
    private boolean onTouch(GestureDetector detector, View v, MotionEvent event) {
        if (likeInProgress) {
            // The post-increment compares the old count. With plain taps after a double-tap like,
            // the second tap's up is old count 0, the third tap's down is 1 and still reaches the
            // detector, the third up is 2, and the fourth tap's down (3) shows a like. That down
            // returns here and never reaches the detector. Each repeat like restarts the 500 ms
            // reset.
            if (pendingTapCount++ > 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                showLike(event);
                return true;
            }
        }
        //ACTION_CANCEL 时无论是否处于按压状态都会回调
        if (pressing && clickCallback != null && event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressing = false;
            try {
                // The argument tells the callback whether the press ended with an up (true) or a
                // cancel (false); an exception thrown by the callback is swallowed so the event
                // still reaches the detector.
                clickCallback.onRelease(event.getAction() == MotionEvent.ACTION_UP);
            } catch (Exception ignored) {
            }
        }
        // The detector gets every event that was not turned into a repeat like, including the ones
        // that ended a press.
        detector.onTouchEvent(event);
        return true;
    }

    /**
     * init runs before the detector is built, so the shared drawable and likeSize are ready before
     * the first like.
     */
    @SuppressLint("ClickableViewAccessibility")
    public LikeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onShowPress(MotionEvent e) {
                super.onShowPress(e);
                if (clickCallback != null) {
                    // pressing is set only when a callback exists, so an UP reports onRelease only
                    // after onShowPress was delivered.
                    pressing = true;
                    clickCallback.onShowPress();
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Long presses are dropped during the like window; the coordinates are raw screen
                // positions, not positions within this view.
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
        // A single tap is confirmed only after the double-tap timeout passes with no second tap,
        // so onSingleTap and a double-tap like never come from the same pair of taps.
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!likeInProgress) {
                    if (clickCallback != null) {
                        clickCallback.onSingleTap();
                    }
                    return true;
                }
                // Returning false during the like window leaves the confirmed tap unhandled and
                // unreported.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!likeInProgress) {
                    boolean dubleAction = false;
                    if (clickCallback != null) {
                        // A like needs a callback whose canDoubleTap returns false; with no
                        // callback, or when it returns true, the double tap is consumed and no
                        // like is shown.
                        dubleAction = !clickCallback.canDoubleTap();
                    }
                    if (dubleAction) {
                        showLike(e);
                        // Set after showLike has already posted the reset message, so the window
                        // closes 500 ms after this like unless a later like pushes the reset back.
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

        LikeLayout that = this;
        // This replaces any OnTouchListener set earlier; a listener set later from outside would
        // bypass onTouch and the detector entirely.
        setOnTouchListener((v, event) -> that.onTouch(detector, v, event));
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = getScreenWidth(context);
        loadDrawable();
    }

    /**
     * Full display width in pixels, read once during construction.
     */
    private int screenWidth;

    /**
     * Adds one icon view at the event position, animates it and removes it afterwards. It also
     * restarts the 500 ms like window and always returns true.
     */
    public boolean showLike(MotionEvent e) {
        loadDrawable();

        if (e != null) {
            // Centers the icon horizontally on the touch and puts the touch three quarters of the
            // way down it: with likeSize 200 and a touch at (300, 400), the top-left corner is
            // (200, 250).
            positionX = (int) e.getX() - likeSize / 2;
            positionY = (int) e.getY() - likeSize * 3 / 4;
        }

        // Removing before sending leaves one pending reset, timed from the latest like.
        handler.removeMessages(0x12345);
        handler.sendEmptyMessageDelayed(0x12345, 500);
        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        // rect.right is the right edge of this view's visible part in its own coordinates, and it
        // is used as the available width.
        int width = rect.right;
        ImageView view = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(likeSize, likeSize);
        params.topMargin = positionY;
        // An icon that ends left of that edge is placed by its left margin; otherwise it is
        // anchored to the parent's right side.
        if (positionX + likeSize < width) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.leftMargin = positionX;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // Here positionX + likeSize is at least width, so the margin is zero or negative and
            // equals width minus the icon's intended right edge: width 1080, likeSize 200 and
            // touch x 1000 give positionX 900 and rightMargin -20.
            params.rightMargin = width - positionX - likeSize;
        }
        view.setLayoutParams(params);
        view.setImageDrawable(likeDrawable);
        addView(view);
        AnimatorSet likeAnimator = new AnimatorSet();
        // Two phases on one view. From 0 to 300 ms the icon fades in and scales from 0.1 to 0.5
        // with an overshooting curve; at 0.5 it appears at its intrinsic size, because likeSize is
        // twice that. From 500 to 800 ms it fades out, scales to 0.75, moves by the random offsets
        // and turns from 0 to the random angle. The Y offset is always negative, so the icon moves
        // up.
        likeAnimator.play(createAlphaAnimator(view, 0f, 1f, 300, 0, new AnticipateOvershootInterpolator()))
                .with(createScaleXAnimator(view, 0.1f, 0.5f, 300, 0, new AnticipateOvershootInterpolator()))
                .with(createScaleYAnimator(view, 0.1f, 0.5f, 300, 0, new AnticipateOvershootInterpolator()))
                .with(createAlphaAnimator(view, 1f, 0.0f, 300, 500))
                .with(createScaleXAnimator(view, 0.5f, 0.75f, 300, 500))
                .with(createScaleYAnimator(view, 0.5f, 0.75f, 300, 500))
                .with(createTranslationXAnimator(view, 0, getRandomTranslationX(), 300, 500))
                .with(createTranslationYAnimator(view, 0, getRandomTranslationY(), 300, 500))
                .with(createRotationAnimator(view, 300, 500, getRandomRotationAngle()));
        likeAnimator.start();
        // Each icon is taken out of this layout when the whole set ends, about 800 ms after start.
        likeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeViewInLayout(view);
            }
        });
        return true;
    }

    /**
     * Returns this instance's Random, creating one if the field is null.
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
     * Asks GlobalConfigHelper only while the shared drawable is null; a null result leaves both
     * the drawable and likeSize unchanged, so a later call tries again.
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
     * Because the field is static, this replaces the icon for every LikeLayout. Icons are sized at
     * twice the intrinsic width, so a 60 px drawable gives 120 px icon views; null sets the size
     * to 0.
     */
    public void setLikeDrawable(Drawable drawable) {
        LikeLayout.likeDrawable = drawable;
        if (drawable != null) {
            likeSize = drawable.getIntrinsicWidth() * 2;
        } else {
            likeSize = 0;
        }
    }

    /**
     * Shared builder for one float property animation; a null interpolator falls back to linear.
     */
    private static ObjectAnimator createAnimator(View view, String propertyName, float from, float to,
                                                 long duration, long startDelay, Interpolator interpolator) {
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

    private static ObjectAnimator createScaleXAnimator(View view, float from, float to,
                                                       long duration, long startDelay, Interpolator interpolator) {
        return createAnimator(view, "scaleX", from, to, duration, startDelay, interpolator);
    }

    /**
     * Overloads without an interpolator run linearly.
     */
    private static ObjectAnimator createScaleXAnimator(View view, float from, float to,
                                                       long duration, long startDelay) {
        return createScaleXAnimator(view, from, to, duration, startDelay, new LinearInterpolator());
    }

    private static ObjectAnimator createScaleYAnimator(View view, float from, float to,
                                                       long duration, long startDelay, Interpolator interpolator) {
        return createAnimator(view, "scaleY", from, to, duration, startDelay, interpolator);
    }

    private static ObjectAnimator createScaleYAnimator(View view, float from, float to,
                                                       long duration, long startDelay) {
        return createScaleYAnimator(view, from, to, duration, startDelay, new LinearInterpolator());
    }

    /**
     * Always linear; the translation animators are built through this.
     */
    private static ObjectAnimator createAnimator(View view, String propertyName, float from, float to,
                                                 long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        return animator;
    }

    private static ObjectAnimator createTranslationXAnimator(View view, float from, float to,
                                                             long duration, long startDelay) {
        return createAnimator(view, "translationX", from, to, duration, startDelay);
    }

    private static ObjectAnimator createTranslationYAnimator(View view, float from, float to,
                                                             long duration, long startDelay) {
        return createAnimator(view, "translationY", from, to, duration, startDelay);
    }

    /**
     * Same steps as createAnimator, with the property fixed to alpha.
     */
    private static ObjectAnimator createAlphaAnimator(View view, float from, float to,
                                                      long duration, long startDelay, Interpolator interpolator) {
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

    private static ObjectAnimator createAlphaAnimator(View view, float from, float to,
                                                      long duration, long startDelay) {
        return createAlphaAnimator(view, from, to, duration, startDelay, new LinearInterpolator());
    }

    /**
     * With a single value, ObjectAnimator starts from the view's current rotation, which is 0 for
     * a new icon; the identity interpolator makes the turn linear.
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
     * Width in pixels of the default display, taken from getDisplayMetrics.
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }
    /**
     * From API 17 on it reads the real metrics, meaning the whole display including system bars;
     * older versions use getMetrics, which leaves out areas taken by system decorations.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        if (LikeLayout.isSdkAtLeast(17)) {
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
         * Called for a tap confirmed as single, and only outside the like window.
         */
        void onSingleTap();

        /**
         * Returning false lets a double tap show a like; returning true suppresses it.
         */
        boolean canDoubleTap();

        /**
         * Called once the press delay passes; it arms the onRelease report.
         */
        void onShowPress();

        void onRelease(boolean success);

        /**
         * Called on the up of every tap, before single taps and double taps are told apart.
         */
        void onTouchUp();

        /**
         * Receives the press's raw screen coordinates; it is not called during the like window.
         */
        void onLongPress(float x, float y);
    }

    /**
     * May be null; then no gestures are reported and double taps show no likes.
     */
    public void setViewClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending reset so the main-thread queue holds no message for a detached view,
        // and ends the like window that the reset would have ended.
        handler.removeCallbacksAndMessages(null);
        likeInProgress = false;
        pendingTapCount = 0;
    }

    /**
     * Makes the next loadDrawable fetch the icon again; likeSize keeps its old value until a new
     * drawable is set.
     */
    public static void clearLikeDrawable() {
        likeDrawable = null;
    }
}
