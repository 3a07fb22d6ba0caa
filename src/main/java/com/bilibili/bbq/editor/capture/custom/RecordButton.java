/*
 * A round record button that draws and drives a recording made of several clips. The status value
 * selects what onDraw paints: a filled disc when idle or paused, and a ring with a stop square
 * while recording. In both the recording and paused states it also draws a progress arc with a
 * white tick at the end of each finished clip. Touches move between states and notify the
 * RecordListener, while updateRecordProgress and onClipsChanged feed in durations from the
 * recorder and the bound VideoClipRecordInfo. All durations share the unit of maxDuration and the
 * 1000000 thresholds.
 */
package com.bilibili.bbq.editor.capture.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.common.DensityUtils;

import com.bilibili.bbq.editor.capture.data.VideoClipRecordInfo;

import java.util.List;

@SuppressWarnings("unused")
public class RecordButton extends View implements VideoClipRecordInfo.RecordInfoListener {
    private static final int RING_BACKGROUND_COLOR = Color.parseColor("#7FCCCCCC");
    private int cornerRadius;
    private int strokeWidth;
    private int innerDiameter;
    private int stopSquareSize;

    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private RectF progressRect;
    private RectF stopRect;

    private int status;//0:idle,1:recording,2:pause
    private long duration;//时常，包括已经完成的视频段的时常，以及当前正在录制的片段的时常
    private long clipsDuration;//已经完成的视频段的时常
    private long curClipDuration;//当前正在录制的片段的时常
    private long maxDuration;
    private long minClipDuration = 1000000L;//要求每个录制的clip的最小时长

    private RecordListener recordListener;
    private RecordClickListener clickListener;
    private VideoClipRecordInfo recordInfo;
    private List<VideoClipRecordInfo.VideoClip> videoClips;

    private Context context;

    boolean enabled = true;

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Default cap on the total length; setMaxRecordDuration replaces it, and the arc angles
        // and the near-max check all scale against it.
        maxDuration = 60000000L;
        initSizes();
    }

    private void initSizes() {
        strokeWidth = DensityUtils.dp2px(context, 4);
        innerDiameter = DensityUtils.dp2px(context, 54);
        stopSquareSize = DensityUtils.dp2px(context, 18);
        cornerRadius = DensityUtils.dp2px(context, 2);

        status = 0;
        duration = 0L;
        clipsDuration = 0L;
        curClipDuration = 0L;
        progressRect = new RectF();
        stopRect = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.reset();
        paint.setAntiAlias(true);
        drawIdleButton(canvas);
        drawRecordingButton(canvas);
        drawPausedButton(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The progress ring is inset by half the stroke so the stroke stays inside the view. Its
        // bottom, and the stop square's vertical position, are taken from viewWidth, so they are
        // centred only when the view is square.
        progressRect.left = 0 + strokeWidth / 2;
        progressRect.top = 0 + strokeWidth / 2;
        progressRect.right = viewWidth - strokeWidth / 2;
        progressRect.bottom = viewWidth - strokeWidth / 2;
        // Example: a 72 px wide view with an 18 px square gives left and top 27, and right and
        // bottom 45.
        stopRect.left = viewWidth / 2 - stopSquareSize / 2;
        stopRect.right = viewWidth / 2 + stopSquareSize / 2;
        stopRect.top = stopRect.left;
        stopRect.bottom = stopRect.right;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When recording is disabled, touches never change state; a down only notifies the click
        // listener, and every event is still consumed.
        if (!enabled) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (clickListener != null) {
                    clickListener.onRecordClick();
                }
            }

            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (status) {
                    case 0:
                    case 2://idle or pause状态，点击开始录制
                        // From idle or paused, a down finishes instead of starting once no more
                        // than 1000000 remains before maxDuration. With no listener set, this test
                        // fails and the press starts recording.
                        if (isNearMaxDuration() && recordListener != null) {
                            recordListener.onRecordFinish(true);
                        } else {
                            status = 1;
                            if (recordListener != null) {
                                recordListener.onRecordBegin();
                            }
                            invalidate();
                        }
                        break;

                    case 1://recording状态，点击暂停
                        // Pausing is refused until the current clip reaches minClipDuration, and
                        // also when no listener is set. curClipDuration is supplied by
                        // updateRecordProgress.
                        if (recordListener != null && curClipDuration >= minClipDuration) {
                            recordListener.onRecordPause();
                            status = 2;
                            invalidate();
                        }
                        break;

                    default:
                }
        }
        return true;
    }

    public void setRecordingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void drawIdleButton(Canvas canvas) {
        if (status == 0 || status == 2) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(RING_BACKGROUND_COLOR);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerDiameter / 2, paint);
        }
    }

    private void drawRecordingButton(Canvas canvas) {
        if (status == 1) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);//外边框
            canvas.drawCircle(viewWidth / 2, viewWidth / 2, (viewWidth - strokeWidth) / 2, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(stopRect, cornerRadius, cornerRadius, paint);
            drawProgressArc(canvas);//进度条
            drawClipDividers(canvas);
        }
    }

    private void drawPausedButton(Canvas canvas) {
        if (status == 2) {
            drawProgressArc(canvas);
            drawClipDividers(canvas);
        }
    }

    private void drawProgressArc(Canvas canvas) {
        if (status == 1 || status == 2) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffd600);
            paint.setStrokeWidth(strokeWidth);
            // The arc starts at -90 degrees, the top of the circle, and sweeps clockwise by the
            // share of maxDuration recorded so far.
            canvas.drawArc(progressRect, -90, getCurrentSweepAngle(), false, paint);
        }
    }

    private void drawClipDividers(Canvas canvas) {
        switch (status) {
            case 1:
            case 2:
                long cur = 0;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(strokeWidth);
                // videoClips comes from bindRecordInfo, which must run before status becomes 1 or
                // 2. Each tick is a 1-degree white stroke centred on the running sum of clip
                // durations. Example: clips of 15000000 and 30000000 out of 60000000 put ticks at
                // 0 and 180 degrees.
                for (VideoClipRecordInfo.VideoClip clip : videoClips) {
                    cur += clip.getDuration();
                    float angle = timeToAngle(cur);
                    canvas.drawArc(progressRect, angle - 0.5f, 1, false, paint);
                }
                break;
        }
    }

    private float getCurrentSweepAngle() {
        // Example: 15000000 of 60000000 gives a 90-degree sweep. Any nonzero sweep below 1 degree
        // is raised to 1, so a recording that has just started still shows.
        float temp = duration * 360f / maxDuration;
        if (temp > 0 && temp < 1) {
            return 1;
        } else {
            return temp;
        }
    }

    private float timeToAngle(float time) {
        time = time * 360 / maxDuration;
        // Tiny nonzero times map to -89, one degree past the top, which matches the 1-degree
        // minimum sweep; other times are shifted by -90 so 0 lands at the top.
        if (time > 0 && time < 1) {
            return -89;
        } else {
            return time - 90;
        }
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * 重新刷新录制时长，时长等于所有视频段的时长之和
     */
    public void refreshDuration(long duration) {
        // The total is read from recordInfo, so bindRecordInfo must have been called before this.
        this.duration = recordInfo.getTotalVideoLen();
        invalidate();
    }

    public boolean isNearMaxDuration() {
        // Example: maxDuration 60000000 and duration 59200000 leave 800000, so this returns true
        // and the next press finishes instead of starting.
        final long difference = maxDuration - duration;
        return difference <= 1000_000L;
    }


    @Override
    public void bindRecordInfo(VideoClipRecordInfo recordInfo) {
        this.recordInfo = recordInfo;
        videoClips = recordInfo.getVideoClips();
    }

    @Override
    public void onClipsChanged() {
        if (recordInfo != null) {
            // clipsDuration is reset to the finished total so that updateRecordProgress adds the
            // live clip on top of it.
            duration = recordInfo.getTotalVideoLen();
            clipsDuration = duration;
        }
        invalidate();
    }

    public interface RecordListener {
        void onRecordBegin();

        void onRecordPause();

        /**
         * @param isIntentional 通过用户点击，还是录制到最大时长
         */
        void onRecordFinish(boolean isIntentional);
    }

    public void updateRecordProgress(long recordDuration, long maxRecordTime) {
        // The second argument becomes the live clip length used by the pause check, while the
        // first is added to clipsDuration to give the drawn total. The unintentional finish fires
        // on every update whose total has reached maxDuration.
        curClipDuration = maxRecordTime;
        duration = clipsDuration + recordDuration;
        invalidate();

        if (duration >= maxDuration && recordListener != null) {
            recordListener.onRecordFinish(false);
        }
    }


    public interface RecordClickListener {
        void onRecordClick();
    }

    public void startRecording() {
        // Unlike a touch, this changes state without calling the listener, and it restarts the
        // live clip length at 0.
        status = 1;
        invalidate();
        curClipDuration = 0L;
    }

    public void pauseRecording() {
        status = 2;
        invalidate();
        curClipDuration = 0L;
    }

    public void setMaxRecordDuration(long duration) {
        maxDuration = duration;
    }

    public long getMaxRecordDuration() {
        return maxDuration;
    }

    public int getStatus() {
        return status;
    }

    public long getDuration() {
        return duration;
    }

    public long getClipsDuration() {
        return clipsDuration;
    }

    public long getCurClipDuration() {
        return curClipDuration;
    }

    public void setRecordClickListener(RecordClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
