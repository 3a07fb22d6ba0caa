/*
 * Lets the user drag a container view by grabbing a draggable child, and shrinks the container as
 * its top moves away from 0. Both children are found by resource ids read from XML attributes. A
 * ViewDragHelper with a DragCallback, which receives this layout and the container, drives the
 * drag. Touches are intercepted only when the helper wants them and they lie over the draggable
 * view. The public notify, scale, slide, restore and close methods pass each drag phase on to an
 * optional DragListener.
 */
package com.bilibili.bbq.jplayer.widget.draggableView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bilibili.qing.R;

public class DraggableLayout extends FrameLayout {
  /**
   * Ids of the moving container and of the view that must be under the finger to start a drag; -1
   * when the attribute is absent.
   */
  private int containerId;
  private int draggableId;

  private View containerView;
  private View draggableView;

  private ViewDragHelper dragHelper;
  private DragCallback dragCallback;
  private DragListener dragListener;

  private int initialTop;
  private int initialLeft;

  /**
   * Equals this layout's height and is refreshed on every size change.
   */
  private int verticalDraggableRange;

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
    Resources.Theme theme = getContext().getTheme();
    TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.DraggableLayout, 0, 0);
    try {
      draggableId = a.getResourceId(R.styleable.DraggableLayout_draggableView, -1);
      containerId = a.getResourceId(R.styleable.DraggableLayout_draggableContainer, -1);
    } finally {
      a.recycle();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Views must be bound before the helper is created, because the DragCallback is given
    // containerView.
    bindViews();
    setupDragHelper();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The full height becomes the range; a 1920 px tall layout gives a range of 1920.
    verticalDraggableRange = h;
  }

  private void bindViews() {
    containerView = findViewById(containerId);
    draggableView = findViewById(draggableId);
    initialTop = containerView.getTop();
    initialLeft = containerView.getLeft();
  }

  private void setupDragHelper() {
    dragCallback = new DragCallback(this, containerView);
    // ViewDragHelper divides its touch slop by this sensitivity, so a drag needs eight times the
    // normal slop before it starts.
    dragHelper = ViewDragHelper.create(this, 0.125f, dragCallback);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean interceptTap = false;
    if (isEnabled()) {
      // The helper sees every event so it can track the gesture, but the drag is claimed only when
      // the point lies over draggableView.
      if (dragHelper.shouldInterceptTouchEvent(event)) {
        interceptTap = dragHelper.isViewUnder(draggableView, (int) event.getX(), (int) event.getY());
      }
    } else {
      // Disabling the layout mid-gesture drops any drag the helper is tracking.
      dragHelper.cancel();
    }
    return interceptTap || super.onInterceptTouchEvent(event);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    dragHelper.processTouchEvent(event);
    // Only touches over draggableView are consumed, so only those gestures keep sending events
    // here.
    return isPointInView(draggableView, (int) event.getX(), (int) event.getY());
  }

  @Override
  public void computeScroll() {
    // Advances the settle by one frame and schedules another until the helper reports that it is
    // finished.
    if (dragHelper.continueSettling(true)) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  /**
   * Compares screen coordinates by shifting the local x,y by this layout's screen origin. With the
   * layout at screen y 100 and the view at y 300 with height 200, a touch at y 250 becomes 350,
   * which falls inside [300, 500).
   */
  private boolean isPointInView(View view, int x, int y) {
    int[] viewPos = new int[2];
    view.getLocationOnScreen(viewPos);

    int[] selfPos = new int[2];
    getLocationOnScreen(selfPos);

    x += selfPos[0];
    y += selfPos[1];

    return x >= viewPos[0] && x < viewPos[0] + view.getWidth()
        && y >= viewPos[1] && y < viewPos[1] + view.getHeight();
  }

  private float getVerticalDragOffset() {
    // Distance of the container's top from 0 as a fraction of the layout height; top -240 in a
    // 1200 px layout gives 0.2.
    return (float) Math.abs(containerView.getTop()) / getHeight();
  }

  public int getVerticalDraggableRange() {
    return verticalDraggableRange;
  }

  public void close() {
    if (dragListener != null) {
      // The listener hears the release before the Activity finishes, and the context must be an
      // Activity or the cast throws.
      dragListener.onDragRelease();
    }
    Activity activity = (Activity) getContext();
    activity.finish();
    // 取消 Activity 默认切换动画
    activity.overridePendingTransition(0, 0);
  }

  public void applyScaleEffect() {
    float ratio = getVerticalDragOffset();
    // Scales about the centre; a ratio of 0.2 shrinks the container to 80% on both axes.
    containerView.setPivotX(containerView.getWidth() / 2);
    containerView.setPivotY(containerView.getHeight() / 2);
    containerView.setScaleX(1 - ratio);
    containerView.setScaleY(1 - ratio);
    if (dragListener != null) {
      dragListener.onDragProgress(ratio);
    }
  }

  public void smoothSlideTo(int y) {
    // settleCapturedViewAt only works while the helper is releasing a captured view; the remaining
    // frames run in computeScroll.
    if (dragHelper.settleCapturedViewAt(getPaddingLeft(), y)) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  public void setDragListener(DragListener listener) {
    dragListener = listener;
  }

  public void notifyDragStart() {
    if (dragListener != null) {
      dragListener.onDragStart();
    }
  }

  public void restoreDrag() {
    // onDragSettle fires when the slide back to top 0 starts, not when it ends.
    smoothSlideTo(0);
    if (dragListener != null) {
      dragListener.onDragSettle();
    }
  }

  public void notifyDragPosition(int newX, int newY) {
    if (dragListener != null) {
      dragListener.onDragCaptured(this, containerView, newX, newY);
    }
  }
}
