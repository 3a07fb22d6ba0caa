/*
 * A ScrollView capped at 88dp tall that turns a single tap into a call on the overlay row under
 * the finger and passes other touches on to a bound RecyclerView. A scroll listener keeps scrollY
 * current so the tap's y can be shifted into content coordinates before it is tested against each
 * row. The first child must be a LinearLayout whose children are all BaseOverlayView. bindRecycler
 * must be called before any touch the gesture detector does not consume, because that touch is
 * forwarded to the RecyclerView.
 */
package com.bilibili.bbq.editor.help.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import video.VideoControlListener;

import com.bilibili.bbq.util.DimenUtils;

/**
 * 可滑动的并且可以接受单击的scrollview
 */
public class GestureScrollView extends ScrollView {

    GestureDetector gestureDetector;

    /**
     * Mirrors getScrollY() through the scroll-changed listener and is read on each tap.
     */
    int scrollY;

    RecyclerView recyclerView;

    VideoControlListener listener;


    public GestureScrollView(Context context) {
        this(context, null);
    }

    public GestureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 绑定recyclerview
     *
     * @param recyclerView recyclerview
     * @param videoControlListener 回调
     */
    public void bindRecycler(RecyclerView recyclerView, VideoControlListener videoControlListener) {
        this.recyclerView = recyclerView;
        this.listener = videoControlListener;
    }


    private void init(Context context) {

        getViewTreeObserver().addOnScrollChangedListener(() -> {
            scrollY = getScrollY();
        });

        //用以执行滑动的时候产生的手势事件
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                //把scrollview第一个孩子也就是 linerlayout 拿出来
                LinearLayout layout = (LinearLayout) getChildAt(0);
                if (layout == null) return false;

                // get y , conver to in event's coordinate and the scroll y
                float y = e.getY() + scrollY;

                //遍历
                for (int i = 0; i < layout.getChildCount(); i++) {
                    //每个孩子都是一个overlayview
                    BaseOverlayView child = (BaseOverlayView) layout.getChildAt(i);

                    //如果可见 而且包含点击点， 那么触发相对应的动作
                    if (child.getVisibility() == VISIBLE && (y >= child.getY() && y <= child.getY() + child.getHeight())) {
                        child.onTouch(e);
                        break;//然后结束循环
                    }
                }
                // This returns true even when no row matched, so every single tap is consumed.
                return true;//吃掉事件
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is limited to at most 88dp whatever the parent allows, and taller content
        // scrolls.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DimenUtils.dpToPx(88), MeasureSpec.AT_MOST));
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears every ACTION_DOWN before gesture handling, including downs that later
        // become taps.
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onTouchDown();
        }
        //优先交给手势处理
        if (gestureDetector.onTouchEvent(event)) return true;
        // The RecyclerView gets the same events the ScrollView handles, so both respond to the
        // drag.
        recyclerView.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting when the detector reports a tap keeps the tap from reaching child views.
        if (gestureDetector.onTouchEvent(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }
}
