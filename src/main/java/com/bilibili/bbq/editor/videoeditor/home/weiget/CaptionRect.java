/*
 * A custom view that draws a padded four-corner outline around a caption, with an edit bubble of
 * one or two labelled buttons, and turns raw touches into drag, scale-rotate, tap and
 * bubble-button callbacks. Callers pass corner points to setDrawRect or setPoints. That pushes the
 * corners outward and rebuilds the outline path, which is used both for drawing and for
 * hit-testing each touch. setShowEditTips takes the view out of its idle state so onDraw paints
 * the outline and bubble, and drawEditTips records the button hit rectangles that the next
 * ACTION_DOWN checks. While a CommonTouchListener is set, onDraw paints nothing and touches are
 * also reported as press, move and tap events.
 */
package com.bilibili.bbq.editor.videoeditor.home.weiget;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.common.DensityUtils;
import app.common.RotateGestureDetector;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil;
import com.bilibili.bbq.editor.videoeditor.home.weiget.QuadPathHelper;
import app.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Touch Operation
 * <p>
 * 1、two fingers rotate
 * 2、two fingers zoom
 * 3、two fingers scale
 * 4、drag
 */
public class CaptionRect extends View {
    private final String TAG = "CaptionRect";
    /**
     * An ACTION_DOWN within this many milliseconds of the last accepted down is ignored, together
     * with the rest of that gesture.
     */
    private final int CLICK_INTERVAL_MS = 500;
    /**
     * Single-finger press and move events reach the CommonTouchListener only after this many
     * milliseconds have passed since the last event that had two or more pointers.
     */
    private final int LONG_PRESS_MS = 500;
    private final int MIN_POINTER_COUNT = 2;
    private final int TEXT_SIZE_DP = 14;
    /**
     * Margin handed to the quad path builder; drawEditTips also adds it to the gap between the
     * outline and the bubble.
     */
    private final int PATH_MARGIN = 20;

    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * One dp in pixels, used as the outline stroke width.
     */
    private float density;

    private TextPaint textPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private Path bubblePath;

    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private GestureDetector gestureDetector;
    /**
     * Corner list, held by reference, so setPoints with offset writes the padded coordinates back
     * into the caller's PointF objects. Index 0 and 2 are read as opposite corners for the center,
     * 1 and 2 as one edge and 0 and 3 as the other.
     */
    private List<PointF> points;
    /**
     * Position of the previous handled event; drag, move deltas and scale-rotate all measure from
     * it.
     */
    private PointF lastPoint = new PointF(0, 0);
    /**
     * Reused for every event, so onDrag receives the same PointF instance on each call.
     */
    private PointF touchPoint = new PointF(0, 0);
    /**
     * Stays null until setPoints first receives four non-null corners; a later invalid list leaves
     * the old path in place.
     */
    private Path outlinePath;
    private CaptionTouchListener captionListener;
    private CommonTouchListener commonListener;
    private EditTouchListener editListener;
    private int activePointerId;
    /**
     * Reused on each scale-rotate move; the listener gets a fresh copy.
     */
    private PointF centerPoint = new PointF();
    /**
     * One label gives a narrow single-button bubble, two labels split it into left and right
     * buttons, and null puts the view back to idle.
     */
    private List<String> editTips = new ArrayList<>();
    /**
     * Half the bubble's straight width when two tips show; bubbleWidth is recomputed on every draw
     * as twice tipWidth, so 68dp gives 136dp plus a rounded cap of bubbleRadius on each side.
     */
    private int tipsWidth = DensityUtils.dip2px(getContext(), 68);
    private int singleTipWidth = DensityUtils.dip2px(getContext(), 32);
    private int arrowHalfWidth = DensityUtils.dip2px(getContext(), 6);
    private int arrowGap = DensityUtils.dip2px(getContext(), 6);
    private int arrowOffset = DensityUtils.dip2px(getContext(), 6);
    private int iconPadding = DensityUtils.dip2px(getContext(), 3);
    private int textGap = DensityUtils.dip2px(getContext(), 3);
    private int rightIconGap = DensityUtils.dip2px(getContext(), 12);
    private int bubbleRadius = DensityUtils.dip2px(getContext(), 22);
    private int hitSlop = DensityUtils.dip2px(getContext(), 16);
    private int tipWidth = tipsWidth;
    private int bubbleWidth = DensityUtils.dip2px(getContext(), 149);
    private int bubbleHeight = DensityUtils.dip2px(getContext(), 40);
    private RectF cachedRect = new RectF();
    /**
     * Set by drawEditTips from the last drawn frame and read on the next ACTION_DOWN; only a null
     * point list clears both.
     */
    private RectF leftHitRect = new RectF();
    private RectF rightHitRect = new RectF();
    private RectF scratchRect = new RectF();
    /**
     * True when the last down landed inside the outline while no scale was running; drag and
     * onRotate need it.
     */
    private boolean touchInRegion = false;
    private boolean gestureActive = false;
    private boolean leftHit = false;
    private boolean rightHit = false;
    private boolean dragged = false;
    private boolean rotated = false;
    private boolean scaling = false;
    private Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_upper_video_edit_caption_del);
    private Bitmap timeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.word_time);
    private Bitmap editIcon = BitmapFactory.decodeResource(getResources(), R.drawable.word_edit);
    private Bitmap rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_upper_video_edit_caption_rotate);
    /**
     * Time of the last accepted ACTION_DOWN. Besides the double-tap filter, it also drives the
     * 200ms quick-tap check on up and the 100ms delay before dragging starts.
     */
    private long lastTapTime;
    private long lastMultiTouchTime;
    private boolean rectVisible = false;
    private boolean ignoreTouch = false;
    /**
     * Once set by lock(), nothing in this class clears it; it blocks hideTips and the hint text.
     */
    private boolean locked;
    /**
     * True while no edit tips are shown; onDraw then skips the outline and bubble, and the bubble
     * buttons ignore touches.
     */
    private boolean idle = true;
    private boolean showTips = true;

    public CaptionRect(Context context) {
        super(context);
        init(context);
    }

    public CaptionRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Pixels for one dp, reused as the outline stroke width.
        density = DisplayUtil.dp2px(this.context, 1);

        bubblePath = new Path();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(density);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Rounds the outline's corners with a 3dp radius.
        strokePaint.setPathEffect(new CornerPathEffect(DisplayUtil.dp2px(this.context, 3)));

        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtils.dp2px(TEXT_SIZE_DP));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextSize(DensityUtils.dp2px(TEXT_SIZE_DP));

        rotateDetector = new RotateGestureDetector(getContext(), rotateListener);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);

        // Only confirmed single taps are handled, and they go to the CommonTouchListener; the
        // result is always true.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (commonListener != null) {
                    commonListener.onTap();
                }
                return true;
            }
        });
        // Only the width is read later, to keep the bubble from running past the right edge of the
        // screen.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * set draw rect
     *
     * @param points rect
     */
    public void setDrawRect(List<PointF> points) {
        setPoints(points, true);
    }

    /**
     * Stores the list, then either stops early or pads the corners and rebuilds the outline. A
     * null list also empties both hit rects. A list with fewer than four entries, or with a null
     * among the first four, is kept, but the path is not rebuilt. The view is redrawn in every
     * case.
     */
    public void setPoints(List<PointF> points, boolean offset) {
        this.points = points;
        if (this.points == null) {
            leftHitRect.setEmpty();
            rightHitRect.setEmpty();
        }
        if (this.points == null || this.points.size() < 4) {
            postInvalidate();
            return;
        }
        if (this.points.get(0) == null || this.points.get(1) == null || this.points.get(2) == null || this.points.get(3) == null) {
            postInvalidate();
            return;
        }
        if (offset) {
            int padding = DisplayUtil.dp2px(getContext(), 14);
            // The center is taken once, before the loop moves any corner, so every corner is
            // pushed from the same point.
            PointF centerPoint = getCenter();
            for (int i = 0; i < points.size(); i++) {
                PointF mPoint = points.get(i);
                // Distance from the center to this corner; a corner sitting on the center is
                // skipped so the division below never sees zero.
                double dis = Math.sqrt((centerPoint.x - mPoint.x) * (centerPoint.x - mPoint.x) + (centerPoint.y - mPoint.y) * (centerPoint.y - mPoint.y));
                if (dis <= 0) {
                    continue;
                }

                // push the corner outwards from the center by the padding
                double newDis = padding + dis;
                PointF point = new PointF();
                // The corner is moved along its ray from the center. For example, center
                // (100,100), corner (130,140) and 14px padding give dis 50, ratio 64/50 = 1.28,
                // and the new corner (138.4,151.2). Entries past index 3 are padded too.
                point.x = (float) (centerPoint.x + (mPoint.x - centerPoint.x) * newDis / dis);
                point.y = (float) (centerPoint.y + newDis * (mPoint.y - centerPoint.y) / dis);
                this.points.get(i).x = point.x;
                this.points.get(i).y = point.y;
            }
        }
        outlinePath = QuadPathHelper.INSTANCE.buildQuadPath(this.points, PATH_MARGIN);
        postInvalidate();
    }

    public void setOnCaptionTouchListener(CaptionTouchListener listener) {
        this.captionListener = listener;
    }

    public void setOnTouchEditListener(EditTouchListener listener) {
        this.editListener = listener;
    }

    public void setOnCommonTouchListener(CommonTouchListener listener) {
        this.commonListener = listener;
    }

    /**
     * Midpoint of the diagonal from corner 0 to corner 2. Returns (0,0) when no points are set.
     */
    public PointF getCenter() {
        PointF centerPoint = new PointF();
        if (points != null) {
            centerPoint.x = (points.get(0).x + points.get(2).x) / 2;
            centerPoint.y = (points.get(0).y + points.get(2).y) / 2;
        }
        return centerPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a CommonTouchListener attached, the listener's owner draws instead, so nothing is
        // painted here.
        if (commonListener != null) {
            //not need to use default
            return;
        }
        if (this.points == null || this.points.size() < 4 || this.points.get(0) == null || this.points.get(1) == null || this.points.get(2) == null || this.points.get(3) == null || outlinePath == null) {
            return;
        }
        // draw text
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        // Baseline shift that centers the text on newY: with top -20 and bottom 5 the height is 25
        // and the shift is 7.5.
        float offY = fontTotalHeight / 2 - fontMetrics.bottom;
        // Specific y-axis position
        float newY = this.points.get(2).y + DensityUtils.dp2px(34) + offY;
        // The hint line shows only after hideTips has run and lock has not. It is centered
        // horizontally between corners 1 and 2.
        if (!showTips && !locked) {
            canvas.drawText("\u70b9\u51fb\u7f16\u8f91\u6587\u5b57\u6837\u5f0f", (this.points.get(2).x + this.points.get(1).x) / 2, newY, textPaint);
        }
        // idle turns false only when setShowEditTips gets a non-null list, and reset() or a null
        // list turns it back to true.
        if (!idle) {
            if (rectVisible) {
                canvas.drawPath(outlinePath, strokePaint);
            }
            drawEditTips(canvas);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        BLog.e(TAG, "event=" + event.getAction());
        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        // Compares the whole action, not the masked one, so only the first finger's down starts
        // the double-tap filter. Downs at 0, 300 and 600ms: the 300ms down is ignored (300 <=
        // 500), and since it does not update lastTapTime the 600ms down is accepted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (System.currentTimeMillis() - lastTapTime <= CLICK_INTERVAL_MS) {
                ignoreTouch = true;
            } else {
                ignoreTouch = false;
                lastTapTime = System.currentTimeMillis();
            }
        }
        // ignoreTouch stays set until the next first-finger down, so every event of an ignored
        // gesture returns false here.
        if (ignoreTouch) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        touchPoint.x = x;
        touchPoint.y = y;
        // An IllegalArgumentException from the rotate detector is caught and logged, so the scale
        // and tap detectors still receive the event.
        try {
            rotateDetector.handleEvent(event);
        } catch (IllegalArgumentException e) {
            BLog.d(TAG, "caption move out range");
        }
        // The detectors run before the switch below, so the scaling flag raised in onScale is
        // already visible while this same event is handled.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        if (null != commonListener) {
            if (event.getPointerCount() >= MIN_POINTER_COUNT) {
                lastMultiTouchTime = System.currentTimeMillis();
            }
            long pointerDownTime = System.currentTimeMillis();
            long pressDownInterval = pointerDownTime - lastMultiTouchTime;
            // Example: after a second finger lifts at time t, single-finger moves are not reported
            // until after t + 500ms. The move delta is measured from the previous event's
            // position.
            if (event.getPointerCount() == 1 && pressDownInterval > LONG_PRESS_MS) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        commonListener.onPressStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        commonListener.onMove(touchPoint.x - lastPoint.x, touchPoint.y - lastPoint.y);
                        break;
                    default:
                        break;
                }
            }
            // onPressEnd fires on every up or cancel, whatever the pointer count or timing.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                commonListener.onPressEnd();
            }

            lastPoint.x = touchPoint.x;
            lastPoint.y = touchPoint.y;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // onDown is reported only while no edit tips are shown.
                if (idle && captionListener != null) {
                    captionListener.onDown(x, y);
                }
                BLog.e(TAG, "ACTION_DOWN=" + action);
                // Button hits are decided against the rectangles from the last drawn frame and
                // kept until ACTION_UP.
                leftHit = leftHitRect.contains(x, y);
                rightHit = rightHitRect.contains(x, y);
                if (points != null && points.size() >= 4) {
                    if (this.points.get(0) == null || this.points.get(1) == null || this.points.get(2) == null || this.points.get(3) == null) {
                        break;
                    }
                    // The region is built from the outline path on each down. A down that arrives
                    // while a scale is running never counts as inside.
                    Region region = QuadPathHelper.INSTANCE.toRegion(outlinePath);
                    if (!scaling) {
                        touchInRegion = region.contains((int) x, (int) y);
                    } else {
                        touchInRegion = false;
                    }
                }
                lastPoint.x = x;
                lastPoint.y = y;
                // A listener returning true consumes the down and skips super.onTouchEvent; false
                // lets the down continue normally.
                if (leftHitRect.contains(x, y) && editListener != null && !idle) {
                    if (editListener.onLeftAction()) {
                        return true;
                    }
                } else if (rightHitRect.contains(x, y)) {
                    if (editListener != null && !idle) {
                        if (editListener.onRightAction()) {
                            return true;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (ignoreTouch) {
                    return false;
                }
                boolean needFinish = false;
                if (captionListener != null && gestureActive) {
                    captionListener.onRelease();
                    needFinish = false;
                } else {
                    // A quick tap is an up within 200ms of the accepted down, while idle and not
                    // on a bubble button. Its onTouchUp result, when true, suppresses the onFinish
                    // call further down.
                    if (System.currentTimeMillis() - lastTapTime <= 200 && idle) {
                        if (captionListener != null && !leftHit && !rightHit) {
                            needFinish = captionListener.onTouchUp(touchInRegion, x, y);
                        }
                    }
                }
                boolean insideTap = QuadPathHelper.INSTANCE.toRegion(outlinePath).contains((int) x, (int) y);
                // A tap inside the outline that neither dragged nor rotated is reported as
                // onInsideTap and ends handling here.
                if (!dragged && !rotated && insideTap) {
                    if (captionListener != null) {
                        captionListener.onInsideTap();
                    }
                    return false;
                }
                // An up while edit tips are shown only dismisses them and returns before the
                // per-gesture flags are cleared.
                if (!idle) {
                    reset();
                    return false;
                }

                if (editListener != null && !idle && leftHit) {
                    idle = editListener.onLeftAction();
                }

                if (editListener != null && !idle && rightHit) {
                    idle = editListener.onRightAction();
                }
                // Clears per-gesture state so the next down starts fresh.
                leftHit = false;
                rightHit = false;
                touchInRegion = false;
                gestureActive = false;
                dragged = false;
                rotated = false;
                scaling = false;
                // onFinish fires when the view is idle and onTouchUp did not return true.
                if (captionListener != null && !needFinish && idle) {
                    captionListener.onFinish();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancel only reports onFinish and leaves the per-gesture flags as they are.
                if (captionListener != null) {
                    captionListener.onFinish();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                scaling = false;
                // continues with the move handling
            case MotionEvent.ACTION_MOVE: {
                // Dragging starts only after a down inside the outline and more than 100ms after
                // that down: a move at 80ms is dropped, one at 120ms drags. Dragging also hides
                // any edit tips.
                if (touchInRegion && captionListener != null && System.currentTimeMillis() - lastTapTime > 100) {
                    reset();
                    dragged = true;
                    captionListener.onDrag(lastPoint, touchPoint);

                }

                // scaling is raised by the ScaleGestureDetector; scale and angle here come from
                // the first pointer's previous and current positions around the diagonal center.
                if (scaling && captionListener != null) {
                    if (points != null) {
                        centerPoint.x = (points.get(0).x + points.get(2).x) / 2;
                        centerPoint.y = (points.get(0).y + points.get(2).y) / 2;
                        double originalLength = Math.sqrt(Math.pow(lastPoint.x - centerPoint.x, 2) + Math.pow(lastPoint.y - centerPoint.y, 2));
                        double newLength = Math.sqrt(Math.pow(touchPoint.x - centerPoint.x, 2) + Math.pow(touchPoint.y - centerPoint.y, 2));
                        // Example: center (0,0), previous (10,0), current (0,20) give scale 20/10
                        // = 2 and an angle of 90 degrees, reported as -90. If the previous point
                        // sits exactly on the center, the division gives Infinity or NaN.
                        float scale = (float) (newLength / originalLength);
                        //The result of the angle is  positive clockwise rotation, reverse is needed
                        float angle = (float) ((float) (Math.atan2(y - centerPoint.y, x - centerPoint.x) - Math.atan2(lastPoint.y - centerPoint.y, lastPoint.x - centerPoint.x)) * 180.0f / Math.PI);
                        rotated = true;
                        captionListener.onScaleRotate(scale, new PointF(centerPoint.x, centerPoint.y), -angle);
                    }
                }
                // Updated after every move, so each drag and scale-rotate step is relative to the
                // previous event.
                lastPoint.x = x;
                lastPoint.y = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                activePointerId = event.getPointerId(pointerIndex);
                // A second finger hides the edit tips and ends any drag by clearing touchInRegion.
                reset();
                if (touchInRegion) {
                    touchInRegion = false;
                }
                break;
            }
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * The outline is painted only while edit tips are shown, so this flag alone does not make it
     * visible.
     */
    public void setShowRect(boolean show) {
        this.rectVisible = show;
        postInvalidate();
    }

    /**
     * The list is kept and read on every draw. Sizes other than one or two draw an empty wide
     * bubble and leave the hit rects from an earlier frame.
     */
    public void setShowEditTips(List<String> editTips) {
        this.editTips = editTips;
        if (editTips != null) {
            idle = false;
            // A new selection shows its outline again, until setShowRect(false) hides it.
            rectVisible = true;
        } else {
            idle = true;
        }
        invalidate();
    }

    /**
     * Sets showTips and locked together, so the hint text stays hidden from then on.
     */
    public void lock() {
        if (!locked) {
            showTips = locked = true;
            invalidate();
        }
    }

    /**
     * Has no effect once locked.
     */
    public void hideTips() {
        if (!locked) {
            showTips = false;
            invalidate();
        }
    }

    /**
     * Lays out and paints the arrow and rounded bubble next to the outline, then its labels, icons
     * and hit rectangles. It runs only from onDraw when not idle, with at least four non-null
     * points. Clearing and resetting the path between the two shapes keeps the arrow and the body
     * as separate fills.
     */
    private void drawEditTips(Canvas canvas) {
        canvas.save();
        fillPaint.setColor(Color.BLACK);
        if (editTips.size() == 1) {
            tipWidth = singleTipWidth;
            bubbleWidth = tipWidth * 2;
        } else {
            tipWidth = tipsWidth;
            bubbleWidth = tipWidth * 2;
        }
        // Anchor: horizontal midpoint of corners 0 and 3, and just above their vertical midpoint
        // by the arrow offset plus the path margin.
        float rectCenterX = points.get(0).x + (points.get(3).x - points.get(0).x) / 2;
        float rectCenterY = (points.get(0).y + points.get(3).y) * 1.0f / 2 - arrowOffset - PATH_MARGIN;
        // Keeps startX at zero or more when the caption is near the left edge; the rounded left
        // cap still extends bubbleRadius past it.
        float centerX = (rectCenterX < tipWidth) ? tipWidth : rectCenterX;
        float startX = centerX - tipWidth;
        // Right clamp. For example, at density 2 with two tips the width is 272px and the radius
        // 44px, so on a 1080px screen startX is capped at 764.
        if (startX + bubbleWidth + bubbleRadius > screenWidth) {
            startX = screenWidth - bubbleWidth - bubbleRadius;
        }
        float centerY = rectCenterY;
        float arrowTopDown = (centerY - arrowGap);
        float bottomY;
        // Flips the bubble below the outline when its top would come within 50dp of the view's
        // top.
        if (rectCenterY - arrowOffset - bubbleHeight < DensityUtils.dip2px(getContext(), 50)) {
            // not enough room above, show the bubble below the rect
            centerY = (points.get(1).y + points.get(2).y) * 1.0f / 2 + arrowOffset + PATH_MARGIN;
            arrowTopDown = centerY + arrowGap;
            bottomY = arrowTopDown + arrowHalfWidth + bubbleHeight;
        } else {
            // Above the outline, the body's bottom edge sits at bottomY - arrowGap, which matches
            // the arrow's base.
            bottomY = centerY;
        }
        //top triangle
        bubblePath.reset();
        bubblePath.moveTo(centerX, centerY);
        bubblePath.lineTo(centerX - arrowHalfWidth, arrowTopDown);
        bubblePath.lineTo(centerX + arrowHalfWidth, arrowTopDown);
        canvas.drawPath(bubblePath, fillPaint);

        bubblePath.reset();
        //top right corner
        bubblePath.moveTo(startX, bottomY - arrowGap);
        bubblePath.lineTo(startX + bubbleWidth, bottomY - arrowGap);
        // Each end cap is two quadratic curves bulging bubbleRadius outward from the straight
        // edges, centered at half the bubble height.
        bubblePath.quadTo(startX + bubbleWidth + bubbleRadius, bottomY - arrowGap, startX + bubbleWidth + bubbleRadius, bottomY - arrowGap - bubbleHeight / 2);
        bubblePath.quadTo(startX + bubbleWidth + bubbleRadius, bottomY - arrowGap - bubbleHeight, startX + bubbleWidth, bottomY - arrowGap - bubbleHeight);

        //top left corner
        bubblePath.lineTo(startX, bottomY - arrowGap - bubbleHeight);
        bubblePath.quadTo(startX - bubbleRadius, bottomY - arrowGap - bubbleHeight, startX - bubbleRadius, bottomY - arrowGap - bubbleHeight / 2);
        bubblePath.quadTo(startX - bubbleRadius, bottomY - arrowGap, startX, bottomY - arrowGap);
        canvas.drawPath(bubblePath, fillPaint);

        fillPaint.setColor(Color.WHITE);

        if (editTips.size() == 2) {
            String editListTips = editTips.get(0);
            String editTips = this.editTips.get(1);
            // The divider sits one tip width plus one full arrow width to the right of startX.
            float editRectLeft = startX + tipWidth + arrowHalfWidth * 2;
            //divider
            canvas.drawRect(editRectLeft, bottomY - arrowGap - bubbleHeight, editRectLeft + 1, bottomY - arrowGap, fillPaint);
            //time modification
            canvas.drawBitmap(timeIcon, startX - iconPadding * 3, bottomY - bubbleHeight + measureTextHeight(editListTips, strokePaint) / 2 + DensityUtils.dip2px(getContext(), 3), fillPaint);
            canvas.drawText(editListTips, startX - iconPadding * 3 + timeIcon.getWidth() + textGap, bottomY - (bubbleHeight - measureTextHeight(editListTips, strokePaint)) / 2 - measureTextHeight(editListTips, strokePaint), fillPaint);
            // The left button spans from startX to the divider, covering the bubble's height from
            // bottomY upward rather than the drawn body, and leaving out the rounded cap.
            leftHitRect.set(startX, bottomY - bubbleHeight, editRectLeft, bottomY);
            //text modification
            canvas.drawBitmap(editIcon, editRectLeft + rightIconGap, bottomY - bubbleHeight + measureTextHeight(editListTips, strokePaint) / 2 + DensityUtils.dip2px(getContext(), 3), fillPaint);
            canvas.drawText(editTips, editRectLeft + rightIconGap + editIcon.getWidth() + textGap, bottomY - (bubbleHeight - measureTextHeight(editListTips, strokePaint)) / 2 - measureTextHeight(editListTips, strokePaint), fillPaint);

            // The right button spans from the divider to the end of the straight part; the right
            // cap is not included.
            rightHitRect.set(editRectLeft, bottomY - bubbleHeight, startX + bubbleWidth, bottomY);
        } else if (editTips.size() == 1) {
            String editListTips = editTips.get(0);
            //time modification
            canvas.drawBitmap(timeIcon, startX - iconPadding * 3 + DensityUtils.dip2px(getContext(), 2), bottomY - bubbleHeight + measureTextHeight(editListTips, strokePaint) / 2 + DensityUtils.dip2px(getContext(), 3), fillPaint);
            canvas.drawText(editListTips, startX - iconPadding * 3 + DensityUtils.dip2px(getContext(), 2) + timeIcon.getWidth() + textGap, bottomY - (bubbleHeight - measureTextHeight(editListTips, strokePaint)) / 2 - measureTextHeight(editListTips, strokePaint), fillPaint);

            // With one tip the whole straight part is the left button, and the right rect is
            // emptied so every bubble touch goes to onLeftAction.
            leftHitRect.set(startX, bottomY - bubbleHeight, startX + bubbleWidth, bottomY);
            rightHitRect.setEmpty();
        }
        canvas.restore();
    }

    /**
     * Bounding-box height divided by 1.1: a 22px-tall text box gives 20.
     */
    private float measureTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return (bounds.height()) / 1.1f;
    }

    /**
     * Rotation reaches the listener only when the gesture's down was inside the outline.
     */
    private RotateGestureDetector.SimpleRotateListener rotateListener = new RotateGestureDetector.SimpleRotateListener() {

        @Override
        public boolean onRotate(RotateGestureDetector rg) {
            if (touchInRegion && captionListener != null) {
                captionListener.onRotate(rg.getRotation());
            }
            return true;
        }
    };
    /**
     * onScale only raises the scaling flag; the scale factor and angle are computed in ACTION_MOVE
     * from pointer positions.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            scaling = true;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    /**
     * Hides the edit tips and redraws only when they were showing. The outline flag and hit rects
     * are left as they are, but the bubble buttons need a non-idle state on down.
     */
    public void reset() {
        if (!idle) {
            idle = true;
            invalidate();
        }
    }

    /**
     * Receives the caption's drag, scale-rotate, rotate, tap and finish events from onTouchEvent
     * and the rotate listener.
     */
    public interface CaptionTouchListener {
        void onDrag(PointF dragBeginPoint, PointF dragEndPoint);

        void onFinish();

        void onRelease();

        void onInsideTap();

        void onDown(float x, float y);

        boolean onTouchUp(boolean touchInRegion, float x, float y);

        void onScaleRotate(float scale, PointF scaleCenter, float degree);

        void onRotate(float rotation);
    }

    /**
     * Setting this listener also turns off all drawing in onDraw.
     */
    public interface CommonTouchListener {
        void onTap();

        void onPressStart();

        void onPressEnd();

        void onMove(float offsetX, float offsetY);
    }

    /**
     * Called on a down inside the matching bubble button while tips show; returning true consumes
     * that down.
     */
    public interface EditTouchListener {
        boolean onLeftAction();

        boolean onRightAction();
    }
}
