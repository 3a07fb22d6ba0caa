/*
 * Shows a horizontally scrolling audio track whose scroll offset stands for a time position. A
 * RelativeLayout inside a LinearLayout holds a waveform strip plus any tag markers and track
 * points. The track is duration × pixelPerMillisecond wide, where the scale is screen width over
 * screenDuration seconds. Scrolling converts the offset back into microseconds for the
 * HorizontalScrollListener. After a finger lifts, a handler polls scrollX every 5 ms until it
 * stops and then reports the end. Callers set the screen duration before the duration, since only
 * setDuration and setPixelPerMicrosecond resize the track.
 */
package com.bilibili.bbq.editor.videoeditor.music.weiget;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.LongSparseArray2;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.TextFormatUtil;

import tv.danmaku.android.log.BLog;

public class CutMusicScrollView extends HorizontalScrollView {

    private final int screenWidth;
    private final Context context;
    private final LinearLayout contentLayout;
    private final RelativeLayout trackLayout;
    private final float millisScale = 1000f;
    private final long timeUnit = 1000L;
    private float pointSize = 8f;

    /**
     * 屏幕内所展示的时长，单位：秒
     */
    private int screenDuration = 100;

    /**
     * 是否能够滑动
     */
    private boolean enableScroll = true;

    /**
     * Pixels per millisecond of audio. It starts as screenWidth / screenDuration / 1000; for
     * example, 1080 px over 100 s gives 0.0108.
     */
    private double pixelPerMillisecond;

    /**
     * Message code that marks the scroll-stop polling messages handled by scrollHandler.
     */
    private final int scrollCheckMessage = -9983761;

    /**
     * 音乐时长
     */
    private long duration = 10000L;


    private long sourceDuration = 10000L;

    private int trimIndex = -1;

    private int selectedIndex = -1;

    private TrimPointChangedListener trimPointListener = null;

    public interface TrimPointChangedListener {
    }

    private HorizontalScrollListener scrollListener = null;


    public interface HorizontalScrollListener {
        void onScrollStarted();

        void onScrolled(long timeStamp, boolean isUser);

        void onScrollEnded();
    }

    /**
     * Set by ACTION_MOVE and cleared on ACTION_DOWN or when polling finds the scroll stopped, so a
     * fling after a drag is still reported with isUser true.
     */
    private boolean touching = false;

    /**
     * scrollX seen at the previous poll; a poll that finds the same value decides that scrolling
     * has ended.
     */
    private int lastScrollX = 0;

    private float markerHeightDp = 25.5f;
    private float markerBottomMarginDp = 6f;

    @SuppressLint("HandlerLeak")
    private final Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            View scrollView = (View) msg.obj;
            if (msg.what == scrollCheckMessage) {
                // Example: with lastScrollX at 0 and the view now at 300, the handler re-posts and
                // stores 300; if the next poll 5 ms later still sees 300, the scroll is over.
                // touching is reset only when a listener is set.
                if (lastScrollX == scrollView.getScrollX()) {
                    //Stopped
                    if (scrollListener != null) {
                        touching = false;
                        scrollListener.onScrollEnded();
                    }
                } else {
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckMessage, scrollView), 5);
                    lastScrollX = scrollView.getScrollX();
                }
            }
        }
    };

    @SuppressLint("CustomViewStyleable")
    public CutMusicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.music_scroll);
        typedArray.getDimension(R.styleable.music_scroll_left_padding, 20);
        typedArray.recycle();

        this.context = context;

        setHorizontalScrollBarEnabled(false);

        screenWidth = getScreenWidth();

        // This is the initial scale; no track width is derived from it until updateTrackWidth
        // runs.
        pixelPerMillisecond = screenWidth * 1.0f / screenDuration / millisScale;

        this.contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The track starts at a third of the screen width until updateTrackWidth replaces it.
        int left = (getScreenWidth()) / 3;
        this.trackLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams trackLayoutParams = new LinearLayout.LayoutParams(left, ViewGroup.LayoutParams.MATCH_PARENT);

        View waveView = new View(context);
        // A 28 dp waveform strip, centered vertically and stretched to the track's full width.
        RelativeLayout.LayoutParams waveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 28));
        waveParams.addRule(RelativeLayout.CENTER_VERTICAL);

        waveView.setBackgroundResource(R.drawable.bbq_bitmap_audio_track);
        trackLayout.addView(waveView, waveParams);

        contentLayout.addView(trackLayout, trackLayoutParams);

        addView(contentLayout, lineParams);

        setOverScrollMode(OVER_SCROLL_NEVER);

    }

    public int dpToPx(Context context, float dpValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adds 0.5 before truncating to round to the nearest pixel; for example, 1.5 dp at density
        // 2.75 is 4.125, which becomes 4.
        return (int) (dpValue * dm.density + 0.5f);
    }

    public void setTrimPointChangedListener(TrimPointChangedListener trimPointChangedListener) {
        this.trimPointListener = trimPointChangedListener;
    }

    public void setHorizontalScrollListener(HorizontalScrollListener horizontalScrollListener) {
        this.scrollListener = horizontalScrollListener;
    }

    // 根据序列宽度更新音轨布局宽度
    public void updateTrackWidth() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) trackLayout.getLayoutParams();
        // Example: 15,000 ms at 0.072 px/ms gives 1080 px, exactly one screen when screenDuration
        // is 15 s.
        params.width = (int) Math.floor(getSequenceWidth());
        trackLayout.setLayoutParams(params);
    }


    /**
     * @param microPerPixel 每毫秒对应的像素数
     */
    public void setPixelPerMicrosecond(double microPerPixel) {
        // A zero scale would give a zero-width track and infinite times when scroll offsets are
        // divided by it, so it is logged and ignored.
        if (microPerPixel == 0) {
            Log.e("CutMusicScroll", "setPixelPerMicrosecond == 0");
            return;
        }
        // The value is stored as is in pixelPerMillisecond, then the track is resized to the new
        // scale.
        this.pixelPerMillisecond = microPerPixel;
        updateTrackWidth();
    }

    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取pixel
     *
     * @return pixel
     */
    public double getSequenceWidth() {
        return (double) duration * pixelPerMillisecond;
    }

    /**
     * 屏幕时长
     *
     * @param screenDuration 屏幕时长/s
     */
    public void setScreenDuration(int screenDuration) {
        this.screenDuration = screenDuration;
        // Changes only the scale; the track keeps its width until setDuration or
        // setPixelPerMicrosecond resizes it.
        pixelPerMillisecond = screenWidth * 1.0f / this.screenDuration / millisScale;
    }

    public void setDuration(long duration) {
        // Divides by 1000, so the microsecond values that MusicTrackImplView passes end up in
        // milliseconds, the unit getSequenceWidth multiplies by.
        this.duration = duration / 1000;
        updateTrackWidth();
    }

    public void setMusicTag(LongSparseArray2<String> longSparseArray2) {
        // Nothing is drawn for an empty map or a zero duration; a zero duration would otherwise
        // divide by zero when placing tags.
        if (longSparseArray2 == null || longSparseArray2.size() == 0 || duration == 0) {
            return;
        }

        int whiteColor = ContextCompat.getColor(getContext(), R.color.white);
        int yellowColor = ContextCompat.getColor(getContext(), R.color.bbq_yellow);

        for (int i = 0; i < longSparseArray2.size(); i++) {
            long timeTagKey = longSparseArray2.keyAt(i);
            String timeTagValue = longSparseArray2.get(timeTagKey);
            RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), 1), dpToPx(getContext(), markerHeightDp));
            markerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tagParams.bottomMargin = dpToPx(getContext(), markerBottomMarginDp);
            // Keys are times in duration's unit; for example, key 5000 of 15000 on a 1080 px track
            // lands at x = 360.
            int xPos = (int) Math.round(timeTagKey * 1.0f / duration * getSequenceWidth());

            TextView timeTagTextView = new TextView(getContext());
            timeTagTextView.setText(TextFormatUtil.emptyToDash(timeTagValue));
            timeTagTextView.setTextSize(10);
            timeTagTextView.setTextColor(whiteColor);
            timeTagTextView.setMaxLines(1);
            // Centers the label on xPos using the text width measured before layout, then shifts
            // it right by 1.5 dp.
            tagParams.leftMargin = (int) (xPos - timeTagTextView.getPaint().measureText(timeTagTextView.getText().toString()) / 2 + dpToPx(getContext(), 1.5f));

            timeTagTextView.setLayoutParams(tagParams);
            View marker = new View(getContext());
            marker.setBackgroundColor(yellowColor);
            markerParams.leftMargin = xPos;
            marker.setLayoutParams(markerParams);
            // Each call appends views; labels and markers from earlier calls stay in the track.
            trackLayout.addView(timeTagTextView);
            trackLayout.addView(marker);
        }
    }

    public void setInPoint(long inPointUs) {
        // Integer division drops sub-millisecond parts before the value becomes a double.
        double timeInMill = inPointUs / 1000L;

        // Because the sequence width is duration × scale, duration cancels out: x is the in point
        // in ms times pixelPerMillisecond, for example 5000 ms × 0.072 = 360 px.
        int xpos = (int) Math.round((timeInMill * 1.0 / duration) * getSequenceWidth());

        // The scroll happens 20 ms later on a Handler bound to the calling thread's Looper, while
        // x is fixed now from the current scale.
        new Handler().postDelayed(() -> scrollToX(xpos), 20);
    }

    private void scrollToX(int xpos) {
        setScrollX(xpos);
    }


    @Override
    protected void onScrollChanged(final int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        int width = getWidth();
        double d = pixelPerMillisecond;
        BLog.e("CutMusicScroll", "width=" + width + "l=" + l + "，mPixelPerMillsecond=" + d + "，l / mPixelPerMillsecond=" + (l * 1.0d / pixelPerMillisecond));
        // Negative offsets count as time 0. For example, l = 360 at 0.072 px/ms gives 5000 ms,
        // reported as 5,000,000 after multiplying by timeUnit.
        int tempx = l < 0 ? 0 : l;
        long tmpTimeStamp = Math.round(tempx * 1.0d / pixelPerMillisecond);

        BLog.e("CutMusicScroll", "tmpTimeStamp=" + tmpTimeStamp);
        if (scrollListener != null) {
            scrollListener.onScrolled(tmpTimeStamp * timeUnit, touching);
        }

    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // super runs first, so the view still drags and flings; the switch only tracks gesture
        // state for the listener.
        super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = false;
                if (scrollListener != null) {
                    scrollListener.onScrollStarted();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A finger lift can leave a fling running, so the end is reported only after
                // polling sees scrollX stop changing.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckMessage, CutMusicScrollView.this), 5);

                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
            default:
                break;
        }
        // The reported result is enableScroll, not super's return value.
        return enableScroll;
    }

    private int getMinDurationWidth1() {
        return (int) Math.floor(1000 * pixelPerMillisecond + 0.5);
    }

    /**
     * Pixels covering one second of audio, rounded to the nearest pixel; 0.072 px/ms gives 72.
     */
    private int getMinDurationWidth() {
        return (int) Math.floor(1000 * pixelPerMillisecond + 0.5);
    }


    public void addTrackPoints(Long musicDuration, Long videoDuration) {
        if (musicDuration == 0) {
            return;
        }
        // Points are spaced by the music length as a share of the screen width. For example, 5 s
        // of music in a 15 s video on a 1080 px screen gives a spacing of 360 and a count of 3,
        // placing 8 dp points at 360, 720 and 1080.
        int left = (int) (musicDuration * 1.0f / videoDuration * screenWidth);
        // Integer division drops any trailing partial repeat of the music.
        int pointCount = (int) (videoDuration / musicDuration);
        for (int i = 0; i < pointCount; i++) {
            RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(dpToPx(getContext(), pointSize), dpToPx(getContext(), pointSize));
            tagParams.addRule(RelativeLayout.ABOVE, R.id.mTrackRelativeLayout);
            tagParams.bottomMargin = dpToPx(getContext(), markerBottomMarginDp);
            View trackPointsView = new ImageView(getContext());
            trackPointsView.setLayoutParams(tagParams);
            trackPointsView.setBackgroundResource(R.drawable.editor_shape_mudic_track_point);
            // The margin is set after setLayoutParams on the same params object, so it still
            // applies when the view is added.
            tagParams.leftMargin = left * (i + 1);
            trackLayout.addView(trackPointsView);
        }
    }

    public void setEnableScroll(boolean enable) {
        this.enableScroll = enable;
    }
}
