/*
 * Hosts a full-screen center view plus optional top and bottom panels, which the user drags into
 * view or code opens with showPanel and closes with hide. onInterceptTouchEvent claims vertical
 * drags that start outside the panels. onTouchEvent then moves the panel by finger deltas and, on
 * release, chooses open or close from a TouchTracker trace. Opening and closing both animate the
 * slideValue property, whose setter goes through the same clamped slide methods as the finger.
 * slideState, touchLocked and pendingFlags are shared by every path and return to rest only when a
 * close animation ends, while listeners and EventBus receive show, lock and hide events per
 * direction.
 */
package com.bilibili.bbq.jplayer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.common.ErrorLogger;
import app.common.Hideable;
import com.bilibili.qing.R;
import app.common.SlideEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.android.log.BLog;

/**
 * 侧滑(下拉)展示面板
 */
public class SlideLayout extends FrameLayout implements Hideable, View.OnClickListener {

    private static final String TAG = "SlideLayout";
    private View centerView; //中间部分的视图(占据全屏)
    /**
     * Child index of the center view, used to insert the shade view directly above it and below
     * both panels.
     */
    private int centerIndex;

    private SlidePanel topPanel;  //顶部侧滑面板综合类
    private SlidePanel bottomPanel; //底部侧滑面板综合类

    /**
     * Size from onSizeChanged; zero until the first size pass, so the slide and layout math before
     * that works with a zero height.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Full-size layer created on the first changed layout; while a panel is locked open its touch
     * listener swallows touches and hides the panel on a tap outside the panels.
     */
    private View shadeView; //阴影拦截的提示层
    /**
     * True from the end of an open animation until the end of a close animation; while set, finger
     * drags are ignored and the shade view consumes touches.
     */
    private boolean touchLocked = false; //点击外部区域是否拦截事件
    private int animDuration = 200;
    /**
     * Gravity.NO_GRAVITY when idle, otherwise Gravity.TOP or Gravity.BOTTOM for the panel being
     * dragged, animated or shown; only unlockSlide puts it back to NO_GRAVITY.
     */
    private int slideState = 0; //当前的侧滑状态
    /**
     * Master switch for finger sliding; it is false when neither panel layout was inflated.
     * showPanel and hide do not check it.
     */
    private boolean canShow = true; //标记能否展示出侧滑的面板
    /**
     * These two flags are false only when their own panel is missing while the other panel exists.
     */
    private boolean topEnabled = true; //是否存在顶部侧滑面板
    private boolean bottomEnabled = true; //是否存在底部侧滑面板
    private int touchSlop;
    /**
     * Backing value of the animated "slideValue" property; ObjectAnimator writes it through
     * setSlideValue, which moves the active panel.
     */
    private float slideValue;  //动画属性值(面板的y坐标)
    private TouchTracker touchTracker; //跟踪手势的滑动事件
    /**
     * Set by SlideAnimatorListener for the length of an animation; showPanelWith and hide do
     * nothing while it is true.
     */
    private boolean animating; //标记面板正在动画中
    /**
     * Wall-clock time of ACTION_DOWN, used to turn the tracked distance into a speed on release.
     */
    private long touchDownTime;
    /**
     * Set when a gesture belongs to the locked state or was used to hide through the shade, so the
     * remaining MOVE and UP events of that gesture do not drag or settle a panel.
     */
    private boolean touchConsumed; //标记触摸事件已被打断
    /**
     * Bit 1 means the show event was already sent, and bit 2 means the lock event was sent. Each
     * is sent once per slide, and unlockSlide clears both and sends the hide event.
     */
    private int pendingFlags;
    /**
     * Argument handed to the first SlideListenerAdapter on the next show notification;
     * notifyListeners clears it after use, and dragging or hide also clears it.
     */
    private Object pendingArg;

    /**
     * Keyed by Gravity.TOP or Gravity.BOTTOM, so each listener only hears about the panel
     * direction it registered for.
     */
    private SparseArray<List<OnSlideListener>> listeners = new SparseArray<>(2); //所有的监听器列表

    private final LayoutInflater inflater;
    private boolean attached = false;

    //touch tracker
    private float downX = 0;
    /**
     * Reference point for onTouchEvent deltas; it moves with every processed MOVE.
     */
    private float downY = 0;
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Reference point for the intercept deltas. It advances only once a move passes the touch
     * slop, so small moves add up from the down point until they cross it.
     */
    private float interceptX = 0;
    private float interceptY = 0;

    public SlideLayout(@NonNull Context context) {
        this(context, null);
    }

    public SlideLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(getContext());
        // Children are created here, before any XML children of this layout are added, so an
        // inflated center view gets child index 0.
        initAttributes(attrs, defStyleAttr);
        initTouch();
    }

    private void initAttributes(@Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        // Each missing attribute gives resource id 0, which inflateChild treats as no layout.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlideLayout, defStyleAttr, 0);
        int centerId = a.getResourceId(R.styleable.SlideLayout_centerLayout, 0);
        int topId = a.getResourceId(R.styleable.SlideLayout_topLayout, 0);
        int bottomId = a.getResourceId(R.styleable.SlideLayout_bottomLayout, 0);
        a.recycle();

        //center
        centerView = inflateChild(centerId);
        // Without a center layout an empty full-size FrameLayout with a fixed id stands in, so
        // centerIndex and the center layout pass always have a view.
        if (centerView == null) {
            centerView = new FrameLayout(getContext());
            centerView.setId(R.id.slide_center_id);
            addView(centerView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        centerIndex = indexOfChild(centerView);

        //top
        View topView = inflateChild(topId);
        //bottom
        View bottomView = inflateChild(bottomId);

        if (topView != null) {
            topPanel = new SlidePanel(topView);
        }
        if (bottomView != null) {
            bottomPanel = new SlidePanel(bottomView);
        }

        // With both panels missing all finger sliding is off, and with one missing only that
        // direction is disabled.
        if (topPanel == null && bottomPanel == null) {
            canShow = false;
        } else if (topPanel == null) {
            topEnabled = false;
        } else if (bottomPanel == null) {
            bottomEnabled = false;
        }
    }

    /**
     * Inflates with this layout as the parent for layout params but without attaching, then adds
     * the view at the end. It returns null for id 0 or when inflation throws, after logging the
     * exception.
     */
    private View inflateChild(int resId) {
        View result = null;
        if (resId != 0) {
            try {
                result = inflater.inflate(resId, this, false);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        if (result != null) {
            addView(result);
        }
        return result;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initTouch() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchTracker = new TouchTracker();

    }

    /**
     * 设置能否展示侧滑面板,实际控制的就是touch事件
     *
     * @param canShow 是否可见
     */
    public void setCanShow(boolean canShow) {
        // Only the touch handlers read this flag, so it blocks finger drags but not showPanel.
        this.canShow = canShow;
    }

    /**
     * 添加一个指定侧滑方向的面板监听器
     *
     * @param slideIn  侧滑展示的方向
     * @param listener 监听器
     */
    public void addListener(int slideIn, OnSlideListener listener) {
        // Any gravity other than TOP or BOTTOM is ignored. A listener that is already in the list,
        // compared with equals, is not added twice.
        if (slideIn == Gravity.BOTTOM || slideIn == Gravity.TOP) {
            List<OnSlideListener> list = listeners.get(slideIn);
            if (list == null) {
                list = new ArrayList<>();
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
            listeners.put(slideIn, list);
        }
    }

    /**
     * 展示指定方向的面板
     *
     * @param slideIn 展示的方向
     */
    public void showPanel(int slideIn) {
        showPanelWith(slideIn, null);
    }

    /**
     * 展示指定方向的面板并传递一些参数
     *
     * @param slideIn 展示的方向
     * @param arg     传递的参数
     */
    public void showPanelWith(int slideIn, Object arg) {
        // Requests are dropped while an animation runs or any panel is out, so a second panel can
        // never open over the first.
        if (animating || slideState != Gravity.NO_GRAVITY) {
            return;
        }
        // Stored before the animation so that the show notification animateTo sends can hand it to
        // adapter listeners.
        pendingArg = arg;
        // Any gravity other than TOP or BOTTOM, or a direction whose panel is missing, returns
        // without animating.
        switch (slideIn) {
            case Gravity.TOP:
                if (topPanel == null) {
                    return;
                }
                animateTo(Gravity.TOP, true);
                break;
            case Gravity.BOTTOM:
                if (bottomPanel == null) {
                    return;
                }
                animateTo(Gravity.BOTTOM, true);
                break;
        }
    }

    /**
     * 隐藏所有已经展示出来的面板
     */
    @Override
    public void hide() {
        // The panel to close is chosen from actual positions rather than slideState. Both are
        // closed if both are still on screen.
        if (animating || slideState == Gravity.NO_GRAVITY) {
            return;
        }
        pendingArg = null;
        int visibleFlags = getVisibleFlags();
        // Bit 2 means the top panel is visible and bit 1 the bottom panel, as returned by
        // getVisibleFlags.
        if ((visibleFlags & 2) != 0 && topPanel != null) {
            animateClose(Gravity.TOP);
        }
        if ((visibleFlags & 1) != 0 && bottomPanel != null) {
            animateClose(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * FrameLayout lays out every child first; then the center is forced to this view's full
     * height, and both panels are moved outside the visible area.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if (centerView != null) {
                centerView.layout(0, 0, centerView.getMeasuredWidth(), this.viewHeight);
            }

            // Done on a changed layout because the shade needs a known size; addShadeView returns
            // early after the first call.
            addShadeView();
        }
        layoutPanel(topPanel, Gravity.TOP, changed);
        layoutPanel(bottomPanel, Gravity.BOTTOM, changed);
    }

    private void addShadeView() {
        if (shadeView != null) {
            return;
        }
        // Placed at centerIndex + 1, so it sits above the center content and below both panels,
        // and starts fully transparent through setShadeViewAlpha(0).
        shadeView = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shadeView.setLayoutParams(params);
        shadeView.setBackgroundColor(Color.parseColor("#00353535"));
        addView(shadeView, centerIndex + 1);
        shadeView.layout(0, 0, viewWidth, this.viewHeight);
        shadeView.setOnTouchListener(touchListener);
        setShadeViewAlpha(0);
    }

    /**
     * Records the measured size on the panel, then places its frame just outside the visible area.
     * Any translation set by setY stays on top of that frame, so an open or partly dragged panel
     * keeps its offset across layouts.
     */
    private void layoutPanel(SlidePanel panel, int gravity, boolean changed) {
        if (panel == null || panel.getView() == null) {
            return;
        }
        int h = panel.getView().getMeasuredHeight();
        int w = panel.getView().getMeasuredWidth();
        panel.setSize(w, h);
        switch (gravity) {
            case Gravity.TOP:
                //顶部面板放在可见区域上方
                panel.getView().layout(0, -h, w, 0);
                // A new frame for an open top panel moves its absolute Y, so it is snapped back to
                // the open position for the current state.
                if (changed && slideState == Gravity.TOP) {
                    resetPanelPositions();
                }
                break;
            case Gravity.BOTTOM:
                //底部面板放在可见区域下方
                panel.getView().layout(0, viewHeight, w, viewHeight + h);
                break;
        }
    }

    /**
     * Claims the gesture for this layout only on a MOVE that passes the slop, is vertical by the
     * strict 3x rule, starts outside both panels, and points toward an enabled panel. Downward
     * leads to the top panel and upward to the bottom one.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchConsumed = false;
                downX = ev.getX();
                downY = ev.getY();
                // The tracker's baseline is the down Y, so getDistance later measures from where
                // the finger landed.
                touchTracker.start((int) downY);
                interceptX = downX;
                interceptY = downY;
                lastX = downX;
                lastY = downY;
                touchDownTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                interceptX = 0;
                interceptY = 0;
                touchConsumed = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();

                float deltaX = x - interceptX;
                float deltaY = y - interceptY;
                if (canShow) {
                    // Example with a slop of 24: deltaX 10 and deltaY 40 outside the panels gives
                    // 1|16|2|4 = 23. Vertical and outside are set, and downward needs topEnabled.
                    int direction = computeDirection(deltaX, deltaY, x, y, true);
                    if ((direction & 2) != 0) {
                        interceptX = x;
                        interceptY = y;
                        boolean canGoTop = (direction & 16) != 0 && topEnabled;
                        boolean canGoBottom = (direction & 8) != 0 && bottomEnabled;
                        if ((direction & 1) != 0 &&     //竖直方向
                                (direction & 4) != 0 && //在自定义区域外侧
                                (canGoTop || canGoBottom)) //估计能到达的方向
                            return true;
                    }
                }
                break;
            }
        }
        // FrameLayout's own interception decides any gesture not claimed above.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * DOWN outside the panels falls through to MOVE, the whole gesture drives the active panel
     * with per-event deltas, and UP or CANCEL settles it open or closed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchConsumed = false;
                // A down on a panel is left to normal handling and does not start a slide; an
                // exception from that handling is logged and the event is reported unhandled.
                if (isTouchInPanels(ev.getX(), ev.getY())) {
                    try {
                        return super.onTouchEvent(ev);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        Log.e(TAG, "onTouchEvent error");
                        return false;
                    }
                }
                //不在面板内时继续按MOVE处理
            }
            case MotionEvent.ACTION_MOVE: {
                // While locked, or after the shade used the gesture, every following MOVE is
                // marked consumed so the release will not settle a panel either.
                if (touchLocked || touchConsumed) {
                    touchConsumed = true;
                    break;
                }
                float x = ev.getX();
                float y = ev.getY();
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                lastX = x;
                lastY = y;
                if (!canShow) {
                    break;
                }
                int direction = computeDirection(deltaX, deltaY, x, y, false);
                // Once a slide has started in either direction, both checks pass, so the finger
                // can reverse and push the same panel back without the direction test stopping it.
                boolean canSlideTop = ((direction & 16) != 0 && topEnabled) || slideState != Gravity.NO_GRAVITY; //能否滑动到顶部面板
                boolean canSlideBottom = ((direction & 8) != 0 && bottomEnabled) || slideState != Gravity.NO_GRAVITY; //能否滑动到底部面板
                if (
                        (direction & 1) == 0 || //竖直方向
                                (direction & 4) == 0 ||   //在自定义区域外侧
                                (!canSlideTop && !canSlideBottom) //估计能到达的方向
                ) {
                    break;
                }
                // Only moves past the slop are traced, so small jitter does not count toward the
                // release speed.
                if ((direction & 2) != 0) {
                    touchTracker.record((int) y);
                }
                onVerticalDrag(deltaX, deltaY, ev.getY());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchLocked || touchConsumed) {
                    break;
                }
                // Release only settles a panel that a drag has already put into a state, and only
                // if that direction is still enabled.
                if (!canShow || slideState == Gravity.NO_GRAVITY
                        || (slideState == Gravity.TOP && !topEnabled)   //不能再继续解析
                        || (slideState == Gravity.BOTTOM && !bottomEnabled)) {
                    break;
                }
                float x = ev.getX();
                float y = ev.getY();
                // A release at the exact down point does nothing, which leaves the panel where the
                // drag put it.
                if (Math.abs(x - downX) > 0 || Math.abs(y - downY) > 0) {
                    boolean[] results = computeSlideTargets(ev.getX(), ev.getY());
                    if (results[0]) {
                        animateTo(slideState, results[1]);
                    } else {
                        animateClose(slideState);
                    }
                    // Clearing the reference points and the tracker here lets the next gesture
                    // start from its own ACTION_DOWN values.
                    lastX = lastY = downX = downY = 0;
                    touchConsumed = false;
                    touchTracker.reset();
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 计算触摸的方向
     *
     * @param deltaX  X距离
     * @param deltaY  Y距离
     * @param x       x坐标
     * @param y       y坐标
     * @param include true时要求竖直距离大于水平距离的3倍，false时只需大于水平距离
     * @return flags
     */
    private int computeDirection(float deltaX, float deltaY, float x, float y, boolean include) {
        // Bit 1 means vertical, 16 downward (toward the top panel), 8 upward (toward the bottom
        // panel), 2 past the touch slop, and 4 outside both panels. With include false, deltaX 10
        // and deltaY 12 still counts as vertical; with include true deltaY must exceed 30.
        int flags = 0;
        if (Math.abs(deltaX) * (include ? 3 : 1) < Math.abs(deltaY)) {   //竖直滑动
            if (deltaY > 0) {       //下来
                flags = (flags | 1 | 16);
            } else {                //上拉
                flags = (flags | 1 | 8);
            }
        }
        if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
            flags = (flags | 2);
        }
        if (!isTouchInPanels(x, y)) {   //在定义区域之外(消费事件)
            flags = (flags | 4);
        }
        return flags;
    }

    /**
     * 查询触摸的位置是否在某个面板区域内
     *
     * @param x x坐标
     * @param y y坐标
     * @return 是否包含
     */
    private boolean isTouchInPanels(float x, float y) {
        return isTouchInPanel(topPanel, x, y) ||
                isTouchInPanel(bottomPanel, x, y);
    }

    /**
     * Uses strict comparisons, so a point exactly on an edge of the panel's bounds counts as
     * outside.
     */
    private boolean isTouchInPanel(SlidePanel panel, float x, float y) {
        if (panel != null) {
            Rect rect = panel.getBounds();
            return x > rect.left && x < rect.right &&
                    y < rect.bottom && y > rect.top;
        }
        return false;
    }

    /**
     * 处理垂直方向的拖动
     *
     * @param dx   水平位移
     * @param dy   竖直位移
     * @param curY 当前手指y轴坐标
     */
    private void onVerticalDrag(float dx, float dy, float curY) {
        // Mostly horizontal steps are ignored without changing any state.
        if (Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        pendingArg = null;
        // The direction comes from the down point rather than from this step. A finger that went
        // below its down point drives the top panel, even when the latest step moved up.
        if (downY < curY) {       //下拉处理
            if (touchLocked || !topEnabled) {
                return;
            }
            // The first vertical step claims the state for its direction. After that, a drag
            // toward the other side is ignored until the state is reset.
            if (slideState == Gravity.NO_GRAVITY || slideState == Gravity.TOP) {    //滑动顶部
                slideState = Gravity.TOP;
                slideTopBy(dy);
            }
        } else if (downY > curY) { //上拉处理
            if (touchLocked || !bottomEnabled) {
                return;
            }
            if (slideState == Gravity.NO_GRAVITY || slideState == Gravity.BOTTOM) {
                slideState = Gravity.BOTTOM;
                slideBottomBy(dy);
            }
        }
    }

    /**
     * 在y方向按照dy正向滑动
     *
     * @param dy 下滑距离
     */
    private void slideTopBy(float dy) {
        if (topPanel == null) {
            return;
        }
        // The move is applied only if the panel's top stays at or above 0, the fully open
        // position, so the panel cannot be pulled down past the container top.
        if (topPanel.getView().getY() + dy <= 0) {
            //阻止用户下拉脱离父容器
            float y = topPanel.getView().getY() + dy;
            topPanel.getView().setY(y);
            float alpha = Math.abs(-viewHeight - topPanel.getView().getY()) / viewHeight;
            // The show event goes out on the first movement of a slide, not when the panel is
            // fully open.
            if ((pendingFlags & 1) == 0) {
                pendingFlags |= 1;
                notifyListeners(slideState, pendingFlags);
            }
        }
    }

    /**
     * 在y方向按照dy负向滑动
     *
     * @param dy 上滑距离
     */
    private void slideBottomBy(float dy) {
        if (bottomPanel == null) {
            return;
        }
        // Fully open Y for the bottom panel: with a view height of 1920 and a panel 600 high, the
        // panel can rise to 1320 and no further.
        int height = this.viewHeight - bottomPanel.getView().getMeasuredHeight();
        if (bottomPanel.getView().getY() + dy >= height) {
            float y = bottomPanel.getView().getY() + dy;
            bottomPanel.getView().setY(y);   //阻止用户上拉脱离父容器
            BLog.d(TAG, "setY:" + (bottomPanel.getView().getY() + dy));
            float alpha = Math.abs(viewHeight - bottomPanel.getView().getY()) / viewHeight;
            if ((pendingFlags & 1) == 0) {
                pendingFlags |= 1;
                notifyListeners(slideState, pendingFlags);
            }
        }
    }

    /**
     * 计算手指松开以后的层位置
     *
     * @param curX 当前手指x轴坐标
     * @param curY 当前手指y轴坐标
     * @return [0]是否展开面板，[1]展开时是否使用加速动画
     */
    private boolean[] computeSlideTargets(float curX, float curY) {
        // Returns whether to open and whether to use the accelerating open animation; both are
        // false when locked or when neither test below passes.
        boolean results[] = new boolean[2];
        results[0] = false;
        results[1] = false;
        if (touchLocked) {
            return results;
        }
        // The speed test only runs when the tracker holds fewer than two positions, meaning the
        // finger never turned back. The distance is an int and the time a long, so the division is
        // whole: 300 px in 100 ms gives 3 and opens, while 150 px in 100 ms gives 1 and does not.
        final long timeDelta = System.currentTimeMillis() - touchDownTime;
        if (touchTracker.getPositions().size() < 2) {
            switch (slideState) {
                case Gravity.TOP:
                    if ((touchTracker.getDistance() / timeDelta) > 1) {
                        results[0] = true;
                    } else {
                        results[0] = false;
                    }
                    break;
                case Gravity.BOTTOM:
                    if ((touchTracker.getDistance() / timeDelta) > 1) {
                        results[0] = true;
                    } else {
                        results[0] = false;
                    }
                    break;
            }
        }
        // Distance alone also opens the panel when the finger ends farther from its down point
        // than the smaller of half the panel height and a quarter of the view height. With a panel
        // 600 high in a 1920 view that limit is 300, so a 350 px drag opens.
        SlidePanel panel = slideState == Gravity.TOP ? topPanel : bottomPanel;
        if (panel != null && Math.abs(curY - downY) > Math.min(panel.getPanelHeight() / 2, viewHeight / 4)) {
            results[0] = true;
            results[1] = true;
        }
        return results;
    }

    /**
     * 根据目标侧滑的方向动画侧滑到目标位置
     *
     * @param state  目标方向
     * @param isOpen true使用加速插值器，false使用减速插值器
     */
    private void animateTo(int state, boolean isOpen) {
        // Opens the panel for state by animating slideValue from the panel's current Y to its open
        // Y. Because setSlideValue converts each frame into a delta, the motion goes through the
        // same clamps as a finger drag.
        if (isActivityFinishing()) {
            return;
        }
        float from = 0;     //开始位置
        float to = 0;       //去向目标位置
        switch (state) {
            case Gravity.TOP:
                if (topPanel == null) {
                    return;
                }
                from = topPanel.getView().getY();
                to = 0;
                break;
            case Gravity.BOTTOM:
                if (bottomPanel == null) {
                    return;
                }
                from = bottomPanel.getView().getY();
                to = viewHeight - bottomPanel.getView().getHeight();
                break;
        }
        clearAnimation();
        // isOpen picks only the easing curve, accelerating when true and decelerating when false;
        // the target is the open position in both cases.
        BaseInterpolator interpolator = isOpen ? new AccelerateInterpolator() : new DecelerateInterpolator();
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "slideValue",
                new float[]{from, to});
        anim.setInterpolator(interpolator);
        anim.setDuration(animDuration);
        anim.addListener(new SlideAnimatorListener(true));
        anim.start();
        // setSlideValue only moves a panel when slideState names its direction, so the state is
        // set here for a programmatic open that starts from NO_GRAVITY.
        slideState = state;
        // A programmatic open sends its show event here; after a finger drag bit 1 is already set,
        // so the event is not sent twice.
        if ((pendingFlags & 1) == 0) {
            pendingFlags |= 1;
            notifyListeners(slideState, pendingFlags);
        }
    }

    /**
     * 锁定侧滑面板(屏蔽外层点击事件)
     */
    private void lockSlide() {
        // Sends the lock event, which listeners receive as onDragStart, once per slide.
        touchLocked = true;
        if ((pendingFlags & 2) == 0) {
            pendingFlags |= 2;
            notifyListeners(slideState, pendingFlags);
        }
    }

    /**
     * 解锁侧滑面板并重置侧滑状态
     */
    private void unlockSlide() {
        // Listeners are notified before slideState is reset, so the hide event reaches the
        // listeners of the direction that just closed; flags of 0 map to onHide.
        touchLocked = false;
        pendingFlags = 0;
        notifyListeners(slideState, pendingFlags);
        slideState = Gravity.NO_GRAVITY;
    }

    /**
     * 动画收起指定方向的面板
     *
     * @param state 目标方向
     */
    private void animateClose(int state) {
        // The top panel animates toward minus the view height and the bottom panel toward the view
        // height. resetPanelPositions then snaps them to their exact hidden positions when the
        // animation ends.
        if (isActivityFinishing()) {
            return;
        }
        float from = 0;     //开始位置
        float to = 0;       //去向目标位置
        switch (state) {
            case Gravity.TOP:
                if (topPanel != null) {
                    from = topPanel.getView().getY();
                    to = -viewHeight;
                }
                break;
            case Gravity.BOTTOM:
                if (bottomPanel != null) {
                    from = bottomPanel.getView().getY();
                    to = viewHeight;
                }
                break;
        }
        clearAnimation();
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "slideValue",
                new float[]{from, to});
        anim.setInterpolator(interpolator);
        anim.setDuration(animDuration);
        // The false flag makes the end of the animation unlock and reset the state instead of
        // locking.
        anim.addListener(new SlideAnimatorListener(false));
        anim.start();
    }


    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When not locked the shade passes touches through. When locked it returns true for
            // every event, so the center view gets none of them.
            if (!touchLocked) {
                return false;
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // A tap outside both panels closes the open panel and marks the gesture consumed
                // so this layout's own handlers do not also drag with it.
                if (!isTouchInPanels(event.getX(), event.getY())) {
                    touchConsumed = true;
                    hide();
                }
            } else if (action == MotionEvent.ACTION_UP) {
                touchConsumed = false;
            }
            return true;
        }
    };

    /**
     * Ends each slide animation by locking after an open or unlocking after a close, then snaps
     * the panels to the exact positions for the new state.
     */
    public class SlideAnimatorListener extends AnimatorListenerAdapter {

        boolean opening;

        public SlideAnimatorListener(boolean opening) {
            this.opening = opening;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            // When the Activity is finishing, the lock or unlock step is skipped, so the state
            // stays as the animation left it.
            if (isActivityFinishing()) {
                return;
            }
            if (opening) {
                lockSlide();
            } else {
                unlockSlide();
            }
            resetPanelPositions();
        }
    }

    /**
     * 通知所有附加在【只针对侧滑面板方向】的监听扔过来哪些事件
     *
     * @param slideIn    侧滑面板方向
     * @param eventFlags 事件标志位
     */
    private void notifyListeners(int slideIn, int eventFlags) {
        // Event codes posted on the default EventBus are 1 for shown, 2 for locked and 3 for
        // hidden. When both flag bits are set, only the lock event is sent.
        if (listeners == null) {
            return;
        }
        List<OnSlideListener> list = listeners.get(slideIn);
        if (list == null) {
            return;
        }
        for (OnSlideListener listener : list) {
            if ((eventFlags & 2) != 0) {
                listener.onDragStart();
                EventBus.getDefault().post(new SlideEvent(slideIn, 2));
            } else if ((eventFlags & 1) != 0) {
                // Only the first adapter listener gets the pending argument, because it is cleared
                // right after; later adapters in the same list receive null.
                if (listener instanceof SlideListenerAdapter) {
                    ((SlideListenerAdapter) listener).onShowWith(pendingArg);
                    pendingArg = null;
                } else {
                    listener.onShow();
                }
                EventBus.getDefault().post(new SlideEvent(slideIn, 1));
            } else {
                listener.onHide();
                EventBus.getDefault().post(new SlideEvent(slideIn, 3));
            }
        }
    }


    /**
     * 按锁定状态把面板放到展开或收起的位置
     */
    private void resetPanelPositions() {
        // When locked, the active panel is snapped to its open position. When unlocked, every
        // panel not tied to the other direction goes back to its hidden position, and in the
        // NO_GRAVITY state after a close both panels are reset.
        if (touchLocked) { //展示推出
            if (slideState == Gravity.TOP) { //上面
                if (topPanel != null) {
                    topPanel.getView().setY(0);
                }
            } else {        //下面
                if (bottomPanel != null) {
                    float y = viewHeight - bottomPanel.getView().getHeight();
                    bottomPanel.getView().setY(y);
                }
            }
        } else {
            if (slideState != Gravity.BOTTOM) {
                if (topPanel != null) {
                    // Hidden position for the top panel is minus its height, which matches the
                    // frame from layoutPanel with no translation.
                    topPanel.getView().setY(-topPanel.getPanelHeight());
                }
            }
            if (slideState != Gravity.TOP) {
                if (bottomPanel != null) {
                    bottomPanel.getView().setY(viewHeight);
                }
            }
        }
    }

    /**
     * 计算出当前的面板可见情况
     *
     * @return 2表示顶部面板可见，1表示底部面板可见
     */
    private int getVisibleFlags() {
        // Uses the panels' bounds to tell whether any part is on screen: the top panel counts when
        // its bottom is below 0, and the bottom panel when its top is above viewHeight.
        int visible = 0;
        if (topPanel != null) {
            Rect top = topPanel.getBounds();
            if (top.bottom > 0) {
                visible |= 2;
            }
        }
        if (bottomPanel != null) {
            Rect bottom = bottomPanel.getBounds();
            if (bottom.top < viewHeight) {
                visible |= 1;
            }
        }
        return visible;
    }

    /**
     * Traces the finger's Y from the down point, keeping one entry per stroke between direction
     * changes. Holding two or more entries means the finger reversed, which turns off the speed
     * test in computeSlideTargets.
     */
    private class TouchTracker {
        private int startPos; //触摸点基准位置
        private int lastPos; //上一次基准
        /**
         * record stops adding once lastIndex reaches this value, so at most six positions are
         * kept.
         */
        private final int maxSize = 5;
        private List<Integer> positions = new ArrayList<>();
        private int lastIndex = -1;

        /**
         * 重置所有并设置基准点
         *
         * @param pos y轴坐标
         */
        void start(int pos) {
            positions.clear();
            lastIndex = -1;
            lastPos = pos;
            startPos = pos; //基准点
        }

        /**
         * 记录一个滑动
         *
         * @param pos 滑动到的Y值
         */
        void record(int pos) {
            if (lastIndex < maxSize) {
                if (mergePosition(pos)) {
                    positions.add(pos);
                    lastIndex++;
                }
            }
        }

        /**
         * 这边需要整理的是分析当前滑动趋势以便准确的解析用户希望的结果
         *
         * @param pos y轴坐标
         * @return 是否计入positions列表
         */
        private boolean mergePosition(int pos) {
            // When the new point is farther from the reference than the last stored one, it
            // replaces that entry. Otherwise the stored point becomes the new reference and the
            // new point is appended. Example from start 100: 120 gives [120], 150 replaces it to
            // give [150], and 140 gives [150, 140] with reference 150.
            if (positions.size() == 0) {
                return true;    //表示可以将pos记录进来
            }
            int last = positions.get(lastIndex);
            if (Math.abs(pos - lastPos) > Math.abs(last - lastPos)) {
                positions.set(lastIndex, pos);
                return false;
            }
            lastPos = last;
            return true;
        }

        /**
         * 滑动的距离
         *
         * @return 首位滑动的距离
         */
        int getDistance() {
            // Sum of the absolute steps from the start through each stored point: [150, 140] from
            // 100 gives 50 + 10 = 60. If the first entry equals the start, the result is 0
            // whatever follows.
            int mag = 0;
            if (positions.size() != 0) {
                mag = Math.abs(positions.get(0) - startPos);
            }
            if (mag == 0 || positions.size() == 1) {
                return mag;
            }
            for (int index = 1; index < positions.size(); index++) {
                mag += Math.abs(positions.get(index) - positions.get(index - 1));
            }
            return mag;
        }

        public List<Integer> getPositions() {
            return positions;
        }

        void reset() {
            positions.clear();
            lastIndex = -1;
            lastPos = 0;
            startPos = 0;
        }
    }

    /**
     * 阴影区域的提示阈值控制下，为了保证统一，阴影区域的alpha统一
     *
     * @param alpha 透明度
     */
    private void setShadeViewAlpha(float alpha) {
        // Values under 0.1 become fully clear and values over 0.9 fully opaque: 0.05 gives 0 and
        // 0.95 gives 1, while 0.5 is kept.
        if (alpha < 0.1) {
            alpha = 0;
        }
        if (alpha > 0.9) {
            alpha = 1;
        }
        shadeView.setAlpha(alpha);
    }

    public float getSlideValue() {
        return slideValue;
    }

    /**
     * Called by ObjectAnimator for each frame. The new absolute Y becomes a delta from the panel's
     * current Y, so slide clamps and show notifications apply exactly as for a drag. In the
     * NO_GRAVITY state only the stored value changes.
     */
    public void setSlideValue(float slideValue) {
        switch (slideState) {
            case Gravity.TOP:
                if (topPanel != null) {
                    slideTopBy(slideValue - topPanel.getView().getY());
                }
                break;
            case Gravity.BOTTOM:
                if (bottomPanel != null) {
                    slideBottomBy(slideValue - bottomPanel.getView().getY());
                }
                break;
        }
        this.slideValue = slideValue;
    }

    private boolean isActivityFinishing() {
        // The context is cast to Activity, so this layout must be created with an Activity
        // context.
        return getContext() == null || ((Activity) getContext()).isFinishing();
    }

    @Override
    public void onClick(View v) {
        if (v == shadeView) {
            hide();
        }
    }

    /**
     * Base for listeners that want the argument from showPanelWith; by default it forwards to
     * onShow, so subclasses override whichever they need.
     */
    public static abstract class SlideListenerAdapter implements OnSlideListener {

        @Override
        public void onShow() {

        }

        public void onShowWith(Object arg) {
            onShow();
        }

    }

    public interface OnSlideListener {
        /**
         * 面板开始展示
         */
        void onShow();

        /**
         * 面板完全展示并锁定
         */
        void onDragStart();

        /**
         * 完成面板收起
         */
        void onHide();
    }
}
