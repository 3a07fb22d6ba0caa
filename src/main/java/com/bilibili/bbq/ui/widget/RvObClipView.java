/*
 * A RelativeLayout overlays a horizontal RecyclerView clip track and keeps its own children (a
 * center line, a time label, two add handles and transition thumbnails) lined up with the track by
 * subtracting the accumulated scroll xScrolled from track positions. bindRecyclerView must run
 * first: it stores the adapter and ruler that most other methods read, and it registers the scroll
 * listener that drives everything else. Each scroll step is sent to the PositionListeners, seeks
 * the video while in drag mode (videoMode 2), and moves the time label, handles and thumbnails.
 * Playback calls setPlayingTime to scroll the track forward. Touches over the overlay's own
 * children are intercepted, forwarded to the RecyclerView, and turned into clicks through a
 * GestureDetector.
 */
package com.bilibili.bbq.ui.widget;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppResources;
import app.ClipAdapter;
import app.OnTransitionViewClickListener;
import app.PositionListener;
import app.VideoControlListener;

import com.bilibili.bbq.bean.BFrame;
import com.bilibili.bbq.bean.BRuler;
import com.bilibili.bbq.ms.transition.TransitionInfo;
import com.bilibili.bbq.util.ThemeRoleUtils;
import com.bilibili.bbq.util.TimeUtils;
import app.common.CollectionUtils;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于配合 RecyclerView 使用的对 RV 进行一定程度上的拓展，
 * 从而实现想要的效果
 */
public class RvObClipView extends RelativeLayout {

    /**
     * add Handle size
     */
    public static final int handleSize = CollectionUtils.dp2px(25);

    /**
     * Thumbnail width in pixels; it is subtracted when centering a transition thumbnail on a frame
     * divider (see setViewTransitionItemsByDivider).
     */
    public static final int transitionWidth = CollectionUtils.dp2px(25);

    private View addLeftHandle;
    private View addRightHandle;
    private TextView timeText;
    private GestureDetector gestureDetector;

    /**
     * Static, so each constructor call overwrites it for every instance; it is used both as the
     * paint stroke width and, halved, as the inset of the selection's left edge.
     */
    private static int borderStrokeWidth;

    // 进度位置监听器
    List<PositionListener> positionListeners = new ArrayList<>();

    public View centerLine;

    RecyclerView recyclerView;


    ClipAdapter dataSource;

    public BRuler ruler;


    /**
     * Track position that playback last scrolled to; -1 means there is no baseline yet, so the
     * next setPlayingTime only records a position and does not scroll.
     */
    int lastPlayingPosition = -1;

    // 用于记录当前滚动的位置，因为 getScrollX/Y 是永远为 0 的，不具有使用意义
    int xScrolled = 0;

    /**
     * The shown values are 1 (set by seekToTime) and 2 (set on touch-down); only 2 makes scroll
     * callbacks seek the video.
     */
    int videoMode;
    VideoControlListener videoControlListener;

    /**
     * Registered by bindRecyclerView; this listener is the running source of xScrolled, which
     * otherwise changes only in syncScrollPosition and state restore.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            xScrolled += dx;

            // 拖动模式下滚动时同步 seek 视频
            if (videoMode == 2 && ruler != null && videoControlListener != null) {
                // This mirrors seekToTime, which scrolls to a ruler position minus startOffset;
                // with startOffset 100 and xScrolled 250, the video seeks to the time at ruler
                // position 350.
                videoControlListener.onSeek(ruler.position2time(xScrolled + ruler.startOffset));
            }

            notifyScrollChanged(xScrolled);
            updateTimeAndHandles();
            if (showWhiteBorder) {
                // The selection rectangle's edges are recomputed from xScrolled in onDraw, so
                // every scroll step needs a redraw.
                postInvalidate();
            }
        }
    };

    boolean showWhiteBorder;
    /**
     * Rebuilt in onLayout to span the RecyclerView's top and bottom, and stays null until a layout
     * happens with a bound RecyclerView; onDraw overwrites only its left and right.
     */
    RectF clipRect;

    /**
     * Kept index-aligned with transitionItems; updateTransitionViews pairs the two lists by index
     * and does nothing when their sizes differ.
     */
    private List<SimpleDraweeView> transitionViews = new ArrayList<>();

    public RvObClipView(@NonNull Context context) {
        this(context, null);
    }

    public RvObClipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvObClipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        borderStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.edit_preview_track_border_stroke_width);

        initViews(context);

    }

    /**
     * Children are added in a fixed order (center line, left handle, right handle, time label), so
     * transition thumbnails added later come after them in hit-testing and draw above them; the
     * whole view starts INVISIBLE.
     */
    public void initViews(Context context) {
        // A ViewGroup skips onDraw by default; the selection rectangle is only drawn with this
        // turned off.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(borderStrokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);

        centerLine = new ImageView(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Negative translationZ (API 21+) draws the line beneath siblings that have default
            // elevation.
            centerLine.setTranslationZ(CollectionUtils.dp2px(-5));
        }
        LayoutParams layoutParams = new LayoutParams(CollectionUtils.dp2px(2), LayoutParams.MATCH_PARENT);
        centerLine.setLayoutParams(layoutParams);
        centerLine.setVisibility(View.VISIBLE);
        centerLine.setBackgroundResource(R.drawable.upper_shape_roundrect_white);
        // Centers the line on the screen width rather than this view's width, which matches
        // getWindowMiddlePos.
        centerLine.setX(CollectionUtils.getScreenWidth(context) / 2 - centerLine.getWidth() / 2);

        addLeftHandle = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_add, this, false);
        addRightHandle = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_add, this, false);
        timeText = (TextView) LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_time_middle, this, false);

        setVisibility(View.INVISIBLE);

        addView(centerLine);
        addView(addLeftHandle);
        addView(addRightHandle);
        addView(timeText);

        // Parks both handles far off to the left until updateTimeAndHandles places them from the
        // ruler.
        addLeftHandle.setX(-1000);
        addRightHandle.setX(-1000);
        timeText.setX(centerLine.getX() + CollectionUtils.dp2px(2));
        setHandlesVisible(false);
        setTimeVisible(false);
        // Taps are hit-tested against the children in child order, skipping the center line and
        // time label; the first child whose bounds contain the point gets callOnClick, so a handle
        // beats a thumbnail that overlaps it.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // 将 手势 派送到子控件进行处理
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != centerLine &&
                            child != timeText &&
                            (event.getX() >= child.getX() && event.getX() <= child.getX() + child.getWidth())
                            && (event.getY() >= child.getY() && event.getY() <= child.getY() + child.getHeight())) {
                        // 这里只存在点击操作
                        getChildAt(i).callOnClick();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are dropped on detach, so they have to be added again after the view is
        // re-attached.
        positionListeners.clear();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (recyclerView == null) {
            return;
        }
        clipRect = new RectF(l, recyclerView.getTop(), r, recyclerView.getBottom());
    }

    public void setShowWhiteBorder(boolean whiteBorder) {
        showWhiteBorder = whiteBorder;
    }


    public Paint paint;

    /**
     * Draws the selected range from the adapter's selection start frame to its end frame. With
     * start posInRv 300, xScrolled 100 and stroke 4, left is 202. With end posInRv 500, indicRight
     * 180 and indicLeft 20, right is 660 − 100 = 560. A missing start or end frame draws nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showWhiteBorder) {
            return;
        }
        BFrame f = dataSource.getSelectionStartFrame();
        if (f == null) {
            return;
        }
        clipRect.left = toViewOffset(f.posInRv) + borderStrokeWidth / 2;


        BFrame f2 = dataSource.getSelectionEndFrame();
        if (f2 == null) {
            return;
        }
        clipRect.right = toViewOffset(f2.posInRv + f2.indicRight - f2.indicLeft);

        // The rectangle is filled first and outlined in white afterwards, so the border sits on
        // top of the fill; the paint is left white for the next frame.
        paint.setColor(Color.parseColor("#558996fa"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(clipRect, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(clipRect, paint);

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both the gesture detector and the RecyclerView, so the track still
        // scrolls while this view handles the touch.
        gestureDetector.onTouchEvent(event);
        recyclerView.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 判断点击到了具体哪里？
            //if event is tap on children OR this view


            // 手指按下时切换到拖动模式 2
            if (videoMode != 2) {
                // Any touch-down enters drag mode; onEditModeEntered fires only when switching
                // into mode 2 from another mode.
                videoMode = 2;
                if (videoControlListener != null) {
                    videoControlListener.onEditModeEntered();
                }
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != centerLine &&
                        child != timeText &&
                        (event.getX() >= child.getX() && event.getX() <= child.getX() + child.getWidth())
                        && (event.getY() >= child.getY() && event.getY() <= child.getY() + child.getHeight())) {
                    // Returning true only for a down over a child makes that gesture's later
                    // events come here; any other event returns false.
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Only the x coordinate is checked against each child's column, unlike onTouchEvent, which
     * checks both axes; the center line and time label never cause interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 只要判断包含在自己的子控件里面，就进行拦截，交给自己的 onTouchEvent 处理
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != centerLine &&
                    child != timeText &&
                    (ev.getX() >= child.getX() && ev.getX() <= child.getX() + child.getWidth())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示或者隐藏 时间条
     */
    public void setTimeVisible(boolean visible) {
        if (visible) {
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 设置 add handle 显示或者隐藏
     */
    public void setHandlesVisible(boolean visible) {
        if (visible) {
            addLeftHandle.setVisibility(View.VISIBLE);
            addRightHandle.setVisibility(View.VISIBLE);
        } else {
            addLeftHandle.setVisibility(View.INVISIBLE);
            addRightHandle.setVisibility(View.INVISIBLE);
        }
    }

    public void setCenterLineVisible(boolean visible) {
        if (visible) {
            centerLine.setVisibility(VISIBLE);
        } else {
            centerLine.setVisibility(INVISIBLE);
        }

    }


    /**
     * 给对应的 RV 进行绑定
     */
    public void bindRecyclerView(RecyclerView recyclerView, ClipAdapter dataSource) {
        // The layout manager must be a LinearLayoutManager. Removing the listener before adding it
        // stops a double registration when the same RecyclerView is bound again.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        this.dataSource = dataSource;

        // The ruler is read once, here; while it is null, the time, handle and range updates
        // return early.
        ruler = dataSource.getRuler();


    }


    /**
     * Each frame in the list yields one transition item linking its previous clip id to its own
     * clip id, centered on the frame: posInRv 400, widthStand 60 and transitionWidth 70 give 400 +
     * 30 − 35 = 395. A null list removes every thumbnail, leaves the old item list empty and
     * notifies no one.
     */
    public void setViewTransitionItemsByDivider(@Nullable List<BFrame> transitionList) {
        if (transitionViews != null) {
            for (SimpleDraweeView view : transitionViews) {
                removeView(view);
            }
            transitionViews.clear();
        }

        // The old list is cleared in place, so a list obtained earlier from
        // getViewTransitionInfoList becomes empty.
        if (transitionItems != null) {
            transitionItems.clear();
        }
        if (transitionList == null) {
            return;
        }
        List<ViewTransitionItem> transitionItems = new ArrayList<>();
        for (int i = 0; i < transitionList.size(); i++) {
            BFrame cur = transitionList.get(i);
            ViewTransitionItem item = new ViewTransitionItem(cur.getPreBClipId(), cur.bClip.id);
            item.posInRv = cur.posInRv + cur.getWidthStand() / 2 - transitionWidth / 2;
            item.roleInTheme = cur.getRoleInTheme();
            transitionItems.add(item);
        }
        setListTransitionInfos(transitionItems);
        notifyRangeChanged();
        updateTimeAndHandles();

    }

    /**
     * Returns the live list, not a copy; it is null before the first call to
     * setViewTransitionItemsByDivider.
     */
    public List<ViewTransitionItem> getViewTransitionInfoList() {
        return transitionItems;
    }

    /**
     * One transition slot between two adjacent clips, identified by the pair of clip ids;
     * applyTransitionInfos fills in the chosen transition.
     */
    @Keep
    public static class ViewTransitionItem implements Serializable {
        public ViewTransitionItem(String preId, String nextId) {
            this.preBClipId = preId;
            this.nextBClipId = nextId;
        }

        // bclip id 用于标识该 transition 在哪两个之间
        public String preBClipId;

        public String nextBClipId;

        // 图片下载地址
        public String imgUrl;
        /**
         * Thumbnail left edge in track coordinates, already centered on the divider.
         */
        public int posInRv;
        public boolean isSelected;

        public String transitionUUID;

        // type id ,类型ID
        public int selectId = -1;

        /**
         * Passed to ThemeRoleUtils.isThemeRole to choose between the theme icon and imgUrl.
         */
        public int roleInTheme = 0;

    }

    private List<ViewTransitionItem> transitionItems;

    /**
     * Removes every child tagged with a ViewTransitionItem, including views left from earlier
     * calls, and then inflates one tagged thumbnail per item.
     */
    private void setListTransitionInfos(@NonNull List<ViewTransitionItem> list) {
        transitionItems = list;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getTag() != null && view.getTag() instanceof ViewTransitionItem) {
                removeView(view);
            }
        }
        transitionViews.clear();

        for (ViewTransitionItem item : list) {
            SimpleDraweeView it = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.bili_app_upper_video_iv_transition, this, false);
            it.setTag(item);
            it.setX(toViewOffset(item.posInRv));
            it.setOnClickListener(v -> {
                if (transitionClickListener != null) {
                    // ViewTransitionItem does not override equals, so indexOf finds this exact
                    // item and reports its position in the list.
                    transitionClickListener.onTransitionViewClick(list.indexOf(item));
                }
            });
            addView(it);
            transitionViews.add(it);
        }


        updateTimeAndHandles();
    }

    public int getxScrolled() {
        return xScrolled;
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }


    // seek的逻辑，seek到相应的 position 就可以
    public void seekToTime(long time) {
        // Mode 1 stops the scroll this causes from seeking the video back, and resetting
        // lastPlayingPosition makes playback re-baseline from the new spot.
        videoMode = 1;
        lastPlayingPosition = -1;
        scrollToOffset(timeToPosition(time) - ruler.startOffset);
    }


    /**
     * Scrolls only forward, by the whole-pixel gain since the last recorded position: last 200 and
     * pos 203 give scrollBy(3). A lower position is ignored and does not lower the baseline.
     */
    public void setPlayingTime(long time) {
        int pos = timeToPosition(time);
        if (lastPlayingPosition == -1) {
            lastPlayingPosition = pos;
        }
        if (pos - lastPlayingPosition >= 1) {
            int dx = pos - lastPlayingPosition;
            lastPlayingPosition = pos;
            recyclerView.scrollBy(dx, 0);
        }

    }

    public long toPositionTime(long we) {
        return TimeUtils.toPositionTime(we, dataSource.getTimeMapping());
    }

    public long fromPositionTime(long position) {
        return TimeUtils.fromPositionTime(position, dataSource.getTimeMapping());
    }

    public int timeToPosition(long time) {
        return ruler.time2position(time);
    }


    /**
     * 滚动到某个位置
     */
    public void scrollToOffset(int offSet) {
        // Scrolls by the difference from the current offset, for example xScrolled 120 and target
        // 300 give 180; xScrolled itself catches up through scrollListener.
        recyclerView.scrollBy(offSet - xScrolled, 0);
    }

    public void smoothScrollToOffset(int offSet) {
        // Same target as scrollToOffset, but xScrolled reaches it gradually over the animation's
        // scroll callbacks.
        recyclerView.smoothScrollBy(offSet - xScrolled, 0);
    }


    /**
     * Converts track coordinates to this view's X: 500 with xScrolled 120 gives 380.
     */
    public int toViewOffset(int positionInRv) {
        return positionInRv - xScrolled;
    }


    /**
     * The track position under the screen center, which is where the center line sits.
     */
    public int getWindowMiddlePos() {
        return xScrolled + CollectionUtils.getScreenWidth(recyclerView.getContext()) / 2;
    }

    public int getMiddlePositionInRv() {
        return xScrolled + CollectionUtils.getScreenWidth(getContext()) / 2;
    }


    LinearLayoutManager layoutManager;

    /**
     * Rebuilds xScrolled from the current layout instead of the summed dx values, then notifies
     * the listeners.
     */
    public void syncScrollPosition() {
        if (layoutManager == null) {
            return;
        }
        int pos = layoutManager.o();
        if (pos == -1) {
            return;
        }
        List<BFrame> data = dataSource.getFrames();
        if (data == null || pos < 0 || pos >= data.size()) {
            return;
        }
        // The frame at index pos starts at posInRv; subtracting the X of the object returned by
        // c(pos) gives the scroll offset, so posInRv 600 and X −40 give 640.
        xScrolled = data.get(pos).posInRv - (int) layoutManager.c(pos).getX();

        notifyScrollChanged(xScrolled);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        //end
        bundle.putInt("xScrolled", xScrolled);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        //begin boilerplate code so parent classes can restore state
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // xScrolled is restored without notifying listeners or moving the children.
            this.xScrolled = bundle.getInt("xScrolled");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }


    public void setOnVideoControlListener(VideoControlListener listener) {
        this.videoControlListener = listener;
    }

    public void addPositionListener(PositionListener positionListener) {
        positionListeners.add(positionListener);
        // A new listener gets the current scroll position at once, and the range too when a ruler
        // is bound.
        positionListener.onScrollPositionChanged(xScrolled);
        if (ruler != null) {
            positionListener.onRangeChanged(ruler.startOffset, ruler.startOffset + ruler.distance);
        }
    }

    private void notifyScrollChanged(int scrollX) {
        for (PositionListener listener : positionListeners) {
            listener.onScrollPositionChanged(scrollX);
        }
    }

    /**
     * 通知ruler的开始结束范围发生改变
     */
    private void notifyRangeChanged() {
        if (ruler == null) {
            return;
        }
        for (PositionListener listener : positionListeners) {
            // The range is reported as a start and end in ruler positions: startOffset and
            // startOffset + distance.
            listener.onRangeChanged(ruler.startOffset, ruler.startOffset + ruler.distance);
        }
    }

    public void updateTimeAndHandles() {
        if (ruler == null) {
            return;
        }
        // Ruler position at the screen center is turned into a time, mapped through the adapter's
        // time mapping, then divided by 1000 before formatting.
        long time = toPositionTime(ruler.position2time(getWindowMiddlePos()));
        timeText.setText(CollectionUtils.formatTime(time / 1000L));

        if (addLeftHandle != null && addRightHandle != null) {
            // The left handle ends half a handle before the range start, and the right one starts
            // half a handle after the end; with handleSize 50 and startOffset 100, the left
            // handle's track X is 100 − 50 − 25 = 25.
            addLeftHandle.setX(toViewOffset(ruler.startOffset - handleSize - handleSize / 2));
            addRightHandle.setX(toViewOffset(ruler.startOffset + ruler.distance + handleSize / 2));
        }

        updateTransitionViews();
    }


    /***************************************************************
     * *************************** 转场相关
     ***************************************************************
     **/

    // 所有的转场信息都会添加进来
    public void applyTransitionInfos(List<TransitionInfo> list) {

        // A null or empty list clears the chosen transition from every item while keeping the
        // slots.
        if (list == null || list.size() == 0) {
            for (ViewTransitionItem item : transitionItems) {
                item.transitionUUID = null;
                item.imgUrl = null;
                item.selectId = -1;
            }
            refresh();
            return;
        }

        // Items without a match take the first info's theme role.
        int role = list.get(0).getRoleInTheme();
        for (ViewTransitionItem item : transitionItems) {
            item.selectId = -1;
            item.imgUrl = null;
            item.transitionUUID = null;
            item.roleInTheme = role;
            for (TransitionInfo info : list) {
                // An item matches only when both clip ids are equal, and the first matching info
                // wins.
                if (info.preBClipId.equals(item.preBClipId) && info.nextBClipId.equals(item.nextBClipId)) {
                    item.selectId = info.selectId;
                    item.imgUrl = info.imgUrl;
                    item.transitionUUID = info.transitionUUID;
                    item.roleInTheme = info.getRoleInTheme();
                    break;
                }
            }
        }
        refresh();
    }


    public void refresh() {
        syncScrollPosition();
        updateTransitionViews();

    }

    private void updateTransitionViews() {
        // Thumbnails and items are paired by index, so any mismatch in size skips the whole
        // update.
        if (transitionViews == null || transitionItems == null || transitionViews.size() != transitionItems.size()) {
            return;
        }

        for (int i = 0; i < transitionItems.size(); i++) {
            ViewTransitionItem item = transitionItems.get(i);
            View view = transitionViews.get(i);
            view.setX(toViewOffset(item.posInRv));
            boolean isRoleTheme = ThemeRoleUtils.isThemeRole(item.roleInTheme);
            // The background selector depends on whether the item has an image or a theme role.
            if (TextUtils.isEmpty(item.imgUrl) && !isRoleTheme) {
                view.setBackgroundResource(R.drawable.upper_editor_shape_transition_rv_selector);
            } else {
                view.setBackgroundResource(R.drawable.upper_editor_shape_transition_ob_selector);
            }
            // Theme-role items show a fixed icon and are never shown as selected.
            if (isRoleTheme) {
                view.setSelected(false);
                ImageLoader.getInstance().displayResource(R.drawable.ic_upper_editor_theme_transition, (SimpleDraweeView) view);
            } else {
                view.setSelected(item.isSelected);
                ImageLoader.getInstance().displayImage(item.imgUrl, (SimpleDraweeView) view);
            }
        }
    }


    /**
     * Out-of-range positions return null instead of throwing.
     */
    public ViewTransitionItem getTransitionItem(int pos) {
        if (pos >= 0 && pos < transitionItems.size()) {
            return transitionItems.get(pos);
        }
        return null;
    }


    private OnTransitionViewClickListener transitionClickListener;

    public void setOnTransitionViewClickListener(OnTransitionViewClickListener l) {
        transitionClickListener = l;
    }

    public void setAddLeftClickListener(OnClickListener l) {
        addLeftHandle.setOnClickListener(l);
    }


    public void setAddRightClickListener(OnClickListener l) {
        addRightHandle.setOnClickListener(l);
    }


    /**
     * GONE here, unlike the INVISIBLE used by setHandlesVisible(false); setHandlesVisible(true)
     * shows the handles again either way.
     */
    public void hideHandles() {
        addLeftHandle.setVisibility(GONE);
        addRightHandle.setVisibility(GONE);
    }


}
