/*
 * Hosts a drag gesture on one child. A ViewDragHelper is built with a DragHelperCallback that is
 * given the container child, and touches are claimed only when they land on the draggable child.
 * Both children are found by the ids from the layout's attributes once inflation finishes, so
 * nothing works before onFinishInflate. updateDragOffset shrinks the container by its vertical
 * distance from the top, and the notify methods and close pass drag events to the listener.
 */
package com.bilibili.bbq.editor.preview.ui.draggableView;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;


public class DraggableLayout extends FrameLayout {

    private View containerView;
    private View draggableView;
    private ViewDragHelper dragHelper;
    /**
     * Resource ids from the draggableContainer and draggableView attributes; -1 when an attribute
     * is absent.
     */
    private int containerId;
    private int draggableViewId;
    private int containerTop;
    private int containerLeft;
    private DragStateListener dragListener;
    private DragHelperCallback dragCallback;

    /**
     * Last height from onSizeChanged, reported by getVerticalDraggableRange; stays 0 until the
     * first size change.
     */
    private int height;

    public DraggableLayout(@NonNull Context context) {
        this(context, null);
    }

    public DraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(@Nullable AttributeSet attrs) {
        // recycle sits in finally so the TypedArray is released even if a lookup throws.
        TypedArray typedArray = getContext().getTheme().
                obtainStyledAttributes(attrs, R.styleable.DraggableLayout, 0, 0);
        try {
            draggableViewId =
                    typedArray.getResourceId(R.styleable.DraggableLayout_draggableView, -1);
            containerId =
                    typedArray.getResourceId(R.styleable.DraggableLayout_draggableContainer, -1);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation has finished, and initDragHelper hands containerView
        // to its callback, so the lookup must come first. Both ids must name descendants, since
        // containerView is dereferenced at once.
        initViews();
        initDragHelper();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    private void initViews() {
        containerView = findViewById(containerId);
        draggableView = findViewById(draggableViewId);
        containerTop = containerView.getTop();
        containerLeft = containerView.getLeft();
    }

    private void initDragHelper() {
        dragCallback = new DragHelperCallback(this, containerView);
        // ViewDragHelper.create scales the touch slop by 1/0.125, so a drag starts only after
        // eight times the normal movement.
        dragHelper = ViewDragHelper.create(this, 0.125f, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims the gesture only when the helper wants it and the check against draggableView at
        // the touch point also passes; otherwise FrameLayout decides. While disabled the helper is
        // never asked to intercept.
        boolean shouldIntercept = false;
        if (isEnabled()) {
            boolean interceptTap = dragHelper.shouldInterceptTouchEvent(ev);
            if (interceptTap && dragHelper.b(draggableView, (int) ev.getX(), (int) ev.getY())) {
                shouldIntercept = true;
            }
        } else {
            dragHelper.e();
        }
        return shouldIntercept || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Every event reaches the helper, but it counts as handled only while the touch lies
        // inside draggableView.
        return isPointInView(draggableView, (int) event.getX(), (int) event.getY());
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves a settling child one step and returns true while more steps
        // remain.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.d(this);
        }
    }

    private boolean isPointInView(View view, int x, int y) {
        // x and y are relative to this layout, so its screen origin is added before comparing with
        // the view's screen rectangle, right and bottom edges excluded. With the layout at
        // (0,100), touch (50,30) becomes (50,130), inside a 200x100 view at (0,120).
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        location = new int[2];
        this.getLocationOnScreen(location);
        int containerViewX = location[0];
        int containerViewY = location[1];

        return ((containerViewX + x) >= viewX) && ((containerViewX + x) < (viewX + view.getWidth())) && (containerViewY + y) >= viewY && (containerViewY + y) < (viewY + view.getHeight());
    }

    private float getVerticalDragOffset() {
        // Vertical travel as a fraction of the height, sign ignored: top 200 in a 1000-px layout
        // gives 0.2.
        return (float) Math.abs(containerView.getTop()) / getHeight();
    }

    public int getVerticalDraggableRange() {
        return height;
    }

    public void close() {
        if (dragListener != null) {
            dragListener.onDragClose();
        }
        // The context must be an Activity or this cast throws; the listener hears first, and the
        // transition is set to none after finish.
        Activity activity = (Activity) getContext();
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public void updateDragOffset() {
        float dragOffset = getVerticalDragOffset();
        // A centred pivot shrinks the container evenly toward its middle; offset 0.2 gives scale
        // 0.8 on both axes.
        containerView.setPivotX(containerView.getWidth() / 2);
        containerView.setPivotY(containerView.getHeight() / 2);
        containerView.setScaleX(1 - dragOffset);
        containerView.setScaleY(1 - dragOffset);
        if (dragListener != null) {
            dragListener.onDragOffsetChanged(dragOffset);
        }
    }

    public void smoothSlideTo(int top) {
        if (dragHelper.a(getPaddingLeft(), top)) {
            ViewCompat.d(this);
        }
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void notifyDragStart(){
        if(dragListener != null){
            dragListener.onDragStart();
        }
    }

    public void notifyDragReleased(){
        // smoothSlideTo(0) is requested before the listener is told of the release.
        smoothSlideTo(0);
        if(dragListener != null){
            dragListener.onDragReleased();
        }
    }

    public void notifyDragPosition(int left,int top){
        if(dragListener != null){
            dragListener.onDragPosition(this,containerView,left,top);
        }
    }
}
