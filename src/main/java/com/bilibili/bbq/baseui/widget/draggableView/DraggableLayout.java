/*
 * Lets the user drag a container child inside this FrameLayout through a ViewDragHelper, shrinking
 * it as it moves and finishing the hosting activity on request. Inflation wires everything: child
 * ids and direction come from XML attributes, then a vertical or horizontal behavior and a default
 * DragCallback are created unless already set. Touches are intercepted only over the draggable
 * view. The public update, slide, reset, finish and notify methods each report to the current
 * DragListener.
 */
package com.bilibili.bbq.baseui.widget.draggableView;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.customview.widget.ViewDragHelper.Callback;
import app.common.ViewDraggableBehavior;
import app.common.VerticalDraggableBehavior;

/**
 * 基于 DragHelper 实现视图的拖拽手势
 * 如果需要反向的拖拽手势, 新创建一个 DragHelper.Callback 给 {@link #setDragCallback(Callback)} 实现即可
 */
public class DraggableLayout extends FrameLayout {

    /**
     * 拖拽灵敏度
     */
    protected static final float VIEW_DRAG_SENSITIVITY = 0.18f;

    /**
     * Built from isVertical during inflation unless a subclass set it first; setDragCallback also
     * rebuilds viewDragHelper.
     */
    protected Callback dragCallback;
    protected ViewDragHelper viewDragHelper;

    protected View draggableView;

    private int containerTop;
    private int containerLeft;

    /**
     * Equal to this layout's height and width, refreshed on every size change.
     */
    private int verticalDraggableRange;
    private int horizontalDraggableRange;

    private View containerView;

    private int draggableViewResId;
    private int containerResId;

    // 是否为竖向的拖拽
    private boolean isVertical;
    private DragListener dragListener;



    public DraggableLayout(Context context) {
        this(context, null);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.DraggableLayout, 0, 0);
        try {
            // -1 marks an unset attribute; both ids must name children, because findDraggableViews
            // reads the container's position right away.
            draggableViewResId = ta.getResourceId(R.styleable.DraggableLayout_draggableView, -1);
            containerResId = ta.getResourceId(R.styleable.DraggableLayout_draggableContainer, -1);
            isVertical = ta.getBoolean(R.styleable.DraggableLayout_isVertical, true);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be found first, since the default behaviors are built around containerView.
        findDraggableViews();
        setupDragHelper();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        verticalDraggableRange = h;
        horizontalDraggableRange = w;
    }

    protected void findDraggableViews() {
        containerView = findViewById(containerResId);
        draggableView = findViewById(draggableViewResId);
        containerTop = containerView.getTop();
        containerLeft = containerView.getLeft();
    }

    private void setupDragHelper() {
        // A callback a subclass installed during findDraggableViews is kept.
        if (dragCallback == null) {
            if (isVertical) {
                dragCallback = new VerticalDraggableBehavior(this, containerView);
            } else {
                dragCallback = new ViewDraggableBehavior(this, containerView);
            }
        }

        if (dragListener == null) {
            dragListener = new DragCallback(isVertical);
        }

        // The helper's touch slop is divided by this sensitivity, so 0.18 needs about 5.6 times
        // the usual movement before a drag starts.
        viewDragHelper = ViewDragHelper.create(this, VIEW_DRAG_SENSITIVITY, dragCallback);
    }

    public void setDragCallback(Callback dragCallback) {
        this.dragCallback = dragCallback;
        // 更新下游视图拖拽的行为
        viewDragHelper = ViewDragHelper.create(this, VIEW_DRAG_SENSITIVITY, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (isEnabled()) {
            // Intercepts only when the helper has begun a drag and the pointer lies over
            // draggableView; when disabled, any drag in progress is cancelled.
            intercept = viewDragHelper.shouldInterceptTouchEvent(ev) &&
                    viewDragHelper.isViewUnder(draggableView, (int) ev.getX(), (int) ev.getY());
        } else {
            viewDragHelper.cancel();
        }

        return intercept || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        // Returning false for a touch outside draggableView means this layout stops receiving the
        // rest of that gesture.
        return isTouchInside(draggableView, (int) event.getX(), (int) event.getY());
    }

    @Override
    public void computeScroll() {
        // Advances a settle started by smoothSlideTo one frame at a time until the helper reports
        // it finished.
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isTouchInside(View view, int x, int y) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        int[] parentLoc = new int[2];
        getLocationOnScreen(parentLoc);

        // x and y are local to this layout, so they are shifted by its screen position: layout at
        // screen y 100, view spanning 300 to 500, touch y 250 gives 350, inside.
        return loc[0] <= parentLoc[0] + x && parentLoc[0] + x < loc[0] + view.getWidth()
                && loc[1] <= parentLoc[1] + y && parentLoc[1] + y < loc[1] + view.getHeight();
    }

    private float getVerticalDragOffset() {
        // Container top at -300 in a 1200 px layout gives 0.25; the absolute value treats upward
        // and downward drags alike.
        return Math.abs(containerView.getTop()) / (float) getHeight();
    }

    private float getHorizontalDragOffset() {
        return Math.abs(containerView.getLeft()) / (float) getWidth();
    }

    public int getVerticalDraggableRange() {
        return verticalDraggableRange;
    }

    public int getHorizontalDraggableRange() {
        return horizontalDraggableRange;
    }

    public void finishActivity() {
        // 执行外界定制的效果
        if (dragListener != null) {
            dragListener.onDragClose();
        }

        // 最后再 Finish
        Activity activity = (Activity) getContext();
        // The context must be an Activity or this cast throws; passing 0, 0 drops the exit
        // animation.
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public void updateDragEffect() {
        float dragOffset = isVertical ? getVerticalDragOffset() : getHorizontalDragOffset();

        // Scale on the container view its offset.
        final View containerView = this.containerView;
        // A centred pivot makes the container shrink in place; an offset of 0.25 scales it to
        // 0.75.
        containerView.setPivotX(containerView.getWidth() / 2.0f);
        containerView.setPivotY(containerView.getHeight() / 2.0f);
        float scale = 1.0f - dragOffset;
        containerView.setScaleX(scale);
        containerView.setScaleY(scale);

        // 对外通知当前的拖拽信息
        if (dragListener != null) {
            dragListener.onDragOffset(dragOffset);
        }
    }

    public void smoothSlideTo(int x, int y) {
        // ViewDragHelper accepts this only while a captured view is being released, and returns
        // true while movement remains.
        if (viewDragHelper.settleCapturedViewAt(x, y)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * The listener's direction is overwritten with this layout's isVertical; null clears the
     * listener.
     */
    public void setDragListener(DragCallback dragCallback) {
        if (dragCallback != null) {
            // 更新下拖拽方向的值
            dragCallback.setVertical(isVertical);
        }

        this.dragListener = dragCallback;
    }

    public void notifyDragStart() {
        if (dragListener != null) {
            dragListener.onDragStart();
        }
    }

    public void resetPosition() {
        // The padding origin is where a child laid out at the padding rests.
        smoothSlideTo(getPaddingLeft(), getPaddingTop());
        if (dragListener != null) {
            dragListener.onDragRestore();
        }
    }

    public void notifyPositionChanged(int left, int top) {
        if (dragListener != null) {
            dragListener.onPositionChanged(this, containerView, left, top);
        }
    }
}
