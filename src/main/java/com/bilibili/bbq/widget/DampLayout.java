/*
 * Lets the first child of this FrameLayout be dragged vertically with changing resistance, then
 * springs it back when the finger lifts. Touches are watched in dispatchTouchEvent and always
 * passed on, so children still receive them. DOWN saves the child's bounds, each MOVE lays the
 * child out at an accumulated damped offset and tints the background, and UP or CANCEL animates
 * the child back and restores the saved bounds. canMoveTop allows dragging downward and is on by
 * default; canMoveBottom allows dragging upward and is off by default.
 */
package com.bilibili.bbq.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 可滑动的阻尼效果FrameLayout
 */
public class DampLayout extends FrameLayout {
    private int lastY = 0;
    private int downY = 0;
    private int currentY = 0;
    private int deltaY = 0; //该次滑动的高度差
    private View targetView; //被添加阻尼效果的view
    private Rect originalBounds = new Rect(); //封装了View目前位置的Rect，用于保存以及计算
    public boolean canMoveTop = true;
    public boolean canMoveBottom = false;
    private float totalOffset; //总的偏移量值

    public DampLayout(Context context) {
        super(context);
    }

    public DampLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DampLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is damped; with no children targetView stays null and every touch
        // passes straight through.
        if (this.getChildCount() > 0) {
            targetView = this.getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (targetView == null) return super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                lastY = downY;
                //记录当前view的位置
                originalBounds.set(targetView.getLeft(), targetView.getTop(), targetView.getRight(), targetView.getBottom());
                // The offset restarts at zero for each gesture, because the child's layout is put
                // back on release.
                totalOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = (int) event.getY();
                deltaY = currentY - lastY;
                //保存上次滑动事件的Y，用于计算手指移动的距离
                lastY = currentY;
                // Direction is judged from the total travel since DOWN, not from this event's
                // delta, so a finger that pulls down and then partly back still counts as a
                // downward drag and the child follows it back.
                if ((canMoveTop && currentY - downY > 0)
                        || (canMoveBottom && currentY - downY < 0)) {
                    //rate决定了该次事件的偏移量。这是一个关于坐标 y的函数，距离原点越远，rate的值越小，offset也越小，拉动时候的感觉就越沉重~
                    float rate = 0;
                    //计算rate的函数,f(x) = 1-x/height
                    float downMoveTransY = currentY - downY;
                    //总体移动的距离，在 Y轴上移动
                    if (downMoveTransY < 0) {
                        //上移取绝对值
                        downMoveTransY *= -1;
                    }
                    // With height 1000 and travel 200, rate is 0.8; travel beyond the height gives
                    // 0, and before layout, when the height is 0, rate is fixed at 0.5.
                    if (getHeight() != 0) {
                        if (downMoveTransY > getHeight()) {
                            rate = 0;
                        } else {
                            rate = (getHeight() - downMoveTransY) / getHeight();
                        }
                    } else {
                        rate = (float) 0.5;
                    }
                    //上移的时候，rate = 1-rate
                    if (currentY - downY < 0) {
                        // An upward drag inverts the rate, so its resistance falls with distance
                        // instead of rising: 200 up of 1000 gives rate 0.2.
                        rate = 1 - rate;
                    }
                    float rateFactor = (float) 0.25;
                    // The multiplier runs from 0.25 to 0.5 of the finger's move; rate 0.8 gives
                    // 0.45, so a 10 px move shifts the child 4.5 px.
                    float offset = (rate * rateFactor + rateFactor) * deltaY;
                    // 总的偏移量逐渐累加滑动产生的偏移
                    totalOffset += offset;
                    //改变view的四个坐标
                    targetView.layout(originalBounds.left, (int) (originalBounds.top + totalOffset),
                            originalBounds.right, (int) (originalBounds.bottom + totalOffset));
                    // The colour marks the drag direction and stays after release, since nothing
                    // here resets it.
                    if ((canMoveTop && currentY - downY > 0)) {
                        setBackgroundColor(Color.parseColor("#2D2D32"));
                    } else if ((canMoveBottom && currentY - downY < 0)) {
                        setBackgroundColor(Color.parseColor("#1E1E20"));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The bounds are empty after the previous release or when the child has zero size,
                // and then no rebound runs.
                if (!originalBounds.isEmpty()) {
                    //手指离开屏幕的时候，做回弹动画并将view移回原来的位置
                    startReboundAnimation();
                    targetView.layout(originalBounds.left, originalBounds.top,
                            originalBounds.right, originalBounds.bottom);
                }
                downY = 0;
                currentY = 0;
                // Clearing the bounds marks the gesture as finished for the check above.
                originalBounds.setEmpty();
                break;
        }

        // Events always continue to normal dispatch, so this layout never consumes them itself.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Read on the next MOVE, so a change takes effect mid-gesture.
     */
    public void setNeedMoveBottom(boolean move) {
        canMoveBottom = move;
    }

    public void setNeedMoveTop(boolean move) {
        canMoveTop = move;
    }

    /**
     * 开始回弹动画
     */
    private void startReboundAnimation() {
        // Starts at the gap between the dragged and saved tops and slides to zero over 600 ms.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, targetView.getTop() - originalBounds.top,
                TranslateAnimation.ABSOLUTE, 0);
        anim.setDuration(600);
        anim.setFillAfter(true); //动画结束保持最后的位置
        anim.setInterpolator(new DampInterpolator());
        targetView.setAnimation(anim);
    }

    /**
     * 控制回弹动画效果的插值器
     */
    public class DampInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float interval) {
            // Computes 1 - (1 - t)^5, an ease-out: at t 0.5 the child has already covered about
            // 0.97 of the distance.
            return 1 - (1 - interval) * (1 - interval) * (1 - interval) * (1 - interval) * (1 - interval);
        }
    }
}
