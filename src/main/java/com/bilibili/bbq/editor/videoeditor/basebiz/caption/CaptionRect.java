/*
 * Draws a dashed quadrilateral frame over a caption, with a delete icon at its fourth vertex and a
 * rotate icon at its third, and turns touches into callbacks. setPoints supplies the four vertices
 * and can push each one outward from the center. onDraw paints them and records the icons' hit
 * rectangles, which onTouchEvent tests on ACTION_DOWN. Every event first goes to a rotate, a scale
 * and a tap detector. When a CommonTouchListener is set, no frame is drawn and events also reach
 * that listener as offsets. When drawPoints holds four vertices, they drive the
 * CaptionTouchListener drag, scale-rotate, click, delete and end callbacks.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.caption;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.common.RotateGestureDetector;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil;

import java.util.List;

/**
 * 编辑窗口，绘制矩形虚线边框
 */

public class CaptionRect extends View {
    private final String TAG = "CaptionRect";
    //外边框拓宽的大小
    private final int expandPx = 80;

    private Paint paint;

    /**
     * Vertices in order 0 to 3. Vertices 0 and 2 are used as diagonal opposites for the center, 2
     * carries the rotate icon and 3 the delete icon. This is the caller's own list, so setPoints
     * moves the caller's points.
     */
    private List<PointF> drawPoints;//最终绘制的四个顶点

    /**
     * Position of the previous event. Moves are reported relative to it, and it is updated after
     * each handled DOWN and MOVE.
     */
    private PointF lastTouchPoint = new PointF(0, 0);

    /**
     * Reused for the current event's position and overwritten at the start of every onTouchEvent,
     * so listeners must not keep it.
     */
    private PointF touchPoint = new PointF(0, 0);

    private PointF rectCenter = new PointF();
    /**
     * Hit areas of the delete and rotate icons, set in onDraw from the drawn vertices. Until the
     * first draw they are empty and match no touch.
     */
    private RectF deleteRect = new RectF();
    private RectF rotateRect = new RectF();
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. They choose which callbacks the following MOVE
     * and UP events fire.
     */
    private boolean touchingRect = false;
    private boolean onDeleteButton = false;
    private boolean onRotateButton = false;
    private long touchDownTime;//按下去的时间记录

    private Bitmap deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_upper_video_edit_caption_del);
    private Bitmap rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_upper_video_edit_caption_rotate);

    private Context context;
    private float strokeWidth = 0;

    /**
     * Always applies the outward expansion.
     */
    public void setDrawRect(List<PointF> points) {
        setPoints(points, true);
    }

    /**
     * Stores the list and, when the flag is set, moves each vertex in place along the ray from the
     * center by expandPx. Example: with the center at (0,0), vertex (30,40) is at distance 50, so
     * dex is 130 and the vertex becomes (78,104). A null or short list, or one with a null among
     * the first four entries, is not expanded and only triggers a redraw, which then draws
     * nothing.
     */
    public void setPoints(List<PointF> points, boolean isCorrdinate1080) {
        drawPoints = points;
        //避免空指针
        if (drawPoints == null || drawPoints.size() < 4 || drawPoints.get(0) == null || drawPoints.get(1) == null || drawPoints.get(2) == null || drawPoints.get(3) == null) {
            postInvalidate();
            return;
        }

        if(isCorrdinate1080){
            //将每个顶点沿中心方向向外拓宽
            PointF center = getCenter();
            // The center is computed once, from vertices 0 and 2 before any of them move. The loop
            // covers every entry in the list, not only the first four.
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                //求(x,y)与Center的距离:
                double distance = Math.sqrt((center.x - p.x) * (center.x - p.x) + (center.y - p.y) * (center.y - p.y));
                // A vertex on the center has no direction to move in, and skipping it avoids
                // dividing by a zero distance.
                if (distance <= 0) {
                    continue;
                }
                double dex = expandPx + distance;
                PointF newPoint = new PointF();
                newPoint.x = (float) (center.x + dex * (p.x - center.x) / distance);
                newPoint.y = (float) (center.y + dex * (p.y - center.y) / distance);
                drawPoints.get(i).x = newPoint.x;
                drawPoints.get(i).y = newPoint.y;
            }
        }

        postInvalidate();
    }

    private CaptionTouchListener touchListener;

    public void setOnCaptionTouchListener(CaptionTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private CommonTouchListener commonTouchListener;

    public void setOnCommonTouchListener(CommonTouchListener commonTouchListener) {
        this.commonTouchListener = commonTouchListener;
    }

    /**
     * Midpoint of vertices 0 and 2, or (0,0) when fewer than three vertices are set.
     */
    public PointF getCenter() {
        PointF center = new PointF();
        if (drawPoints != null && drawPoints.size() > 2) {
            center.x = (drawPoints.get(0).x + drawPoints.get(2).x) / 2;
            center.y = (drawPoints.get(0).y + drawPoints.get(2).y) / 2;
        }
        return center;
    }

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
        strokeWidth = DisplayUtil.dp2px(this.context, 1);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setColor(0XFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        //虚线
        paint.setPathEffect(new DashPathEffect(new float[]{DisplayUtil.dp2px(this.context, 5), DisplayUtil.dp2px(this.context, 4)}, 0));
        // These detectors receive every event in onTouchEvent. Rotation and pinch scale are passed
        // straight on to the listeners.
        rotateDetector = new RotateGestureDetector(getContext(), rotateListener);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);

        // Only a confirmed single tap is reported, and only to the common listener.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                if (commonTouchListener != null) {
                    commonTouchListener.onSingleTapConfirmed();
                }
                return true;
            }

        });

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Forwards the detector's rotation value unchanged to the caption listener.
     */
    private RotateGestureDetector.SimpleRotateListener rotateListener = new RotateGestureDetector.SimpleRotateListener() {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (touchListener != null) {
                touchListener.onRotate(detector.getRotation());
            }
            return true;
        }
    };

    private RotateGestureDetector rotateDetector;
    private boolean showRect;
    private ScaleGestureDetector scaleDetector;
    /**
     * Time of the last event seen with at least minPointCount pointers. It is only updated while a
     * common listener is set.
     */
    private long lastMultiTouchTime;
    /**
     * Single-pointer DOWN and MOVE events reach the common listener only once this many
     * milliseconds have passed since the last multi-pointer event. This keeps the end of a pinch
     * from being taken as a drag or a long-press start.
     */
    private final int longPressMs = 500;
    private final int minPointCount = 2;// multi touch event's min pointer count
    private GestureDetector gestureDetector;

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        // Passes the factor for this step only, not a running total, to both listeners. The
        // caption listener also gets the current frame center.
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (touchListener != null) {
                touchListener.onScale(scaleFactor, getCenter());
            }
            if (commonTouchListener != null) {
                commonTouchListener.onScale(scaleFactor);
            }

            return true;
        }
    };

    /**
     * Draws only when showRect is on, no common listener is set and four non-null vertices exist.
     * Otherwise the icon hit areas keep the values from the last draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showRect) {
            return;
        }
        if (commonTouchListener != null) {
            return;
        }
        if (drawPoints == null || drawPoints.size() < 4|| drawPoints.get(0) == null || drawPoints.get(1) == null || drawPoints.get(2) == null || drawPoints.get(3) == null) {
            return;
        }
        canvas.drawLine(drawPoints.get(0).x, drawPoints.get(0).y, drawPoints.get(1).x, drawPoints.get(1).y, paint);
        canvas.drawLine(drawPoints.get(1).x, drawPoints.get(1).y, drawPoints.get(2).x, drawPoints.get(2).y, paint);
        canvas.drawLine(drawPoints.get(2).x, drawPoints.get(2).y, drawPoints.get(3).x, drawPoints.get(3).y, paint);
        canvas.drawLine(drawPoints.get(3).x, drawPoints.get(3).y, drawPoints.get(0).x, drawPoints.get(0).y, paint);
        // Each icon is centered on its vertex, and its hit rectangle is given the same bounds, so
        // touch tests match what is shown on screen.
        canvas.drawBitmap(deleteBitmap, drawPoints.get(3).x - deleteBitmap.getWidth() / 2,
                drawPoints.get(3).y - deleteBitmap.getHeight() / 2, paint);

        deleteRect.set(drawPoints.get(3).x - deleteBitmap.getWidth() / 2,
                drawPoints.get(3).y - deleteBitmap.getHeight() / 2,
                drawPoints.get(3).x + deleteBitmap.getWidth() / 2,
                drawPoints.get(3).y + deleteBitmap.getHeight() / 2
        );

        canvas.drawBitmap(rotateBitmap, drawPoints.get(2).x - rotateBitmap.getWidth() / 2,
                drawPoints.get(2).y - rotateBitmap.getHeight() / 2, paint);

        rotateRect.set(drawPoints.get(2).x-rotateBitmap.getWidth()/2,
                drawPoints.get(2).y-rotateBitmap.getHeight()/2,
                drawPoints.get(2).x+rotateBitmap.getWidth()/2,
                drawPoints.get(2).y+rotateBitmap.getHeight()/2);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchPoint.x = x;
        touchPoint.y = y;
        // The detectors see every event before the branches below. A two-finger gesture can
        // therefore raise rotate or scale callbacks as well as the single-touch ones.
        rotateDetector.handleEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        if (commonTouchListener != null) {//通用touch回调
            if (event.getPointerCount() >= minPointCount) {
                lastMultiTouchTime = System.currentTimeMillis();
            }
            // While two or more pointers are down the gap is zero. Only single-pointer events more
            // than 500 ms after multi-touch reach onLongPressStart or onDrag, and onDrag gets the
            // offset since the previous event.
            long gap = System.currentTimeMillis() - lastMultiTouchTime;
            if (event.getPointerCount() == 1 && gap > longPressMs) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        commonTouchListener.onLongPressStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        commonTouchListener.onDrag(touchPoint.x - lastTouchPoint.x, touchPoint.y - lastTouchPoint.y);
                        break;
                }
            }
            // Release is reported on every UP or CANCEL, whatever the gap.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                commonTouchListener.onRelease();
            }
            // Updated on every event, so the next drag offset is measured from here.
            lastTouchPoint.x = touchPoint.x;
            lastTouchPoint.y = touchPoint.y;
        }

        // This branch runs whether or not the common listener is set.
        if (drawPoints != null && drawPoints.size() >= 4) {//避免空指针
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    // Icon hits are tested against the rectangles from the last draw.
                    onDeleteButton = deleteRect.contains(x,y);
                    onRotateButton = rotateRect.contains(x,y);

                    if (drawPoints.get(0) == null || drawPoints.get(1) == null || drawPoints.get(2) == null || drawPoints.get(3) == null) {
                        break;
                    }

                    // Builds the closed quadrilateral and turns it into a Region clipped to its
                    // integer bounds. A rotated frame is therefore tested by its real shape rather
                    // than its bounding box, with coordinates truncated to ints.
                    Path path = new Path();
                    path.moveTo(drawPoints.get(0).x, drawPoints.get(0).y);
                    path.lineTo(drawPoints.get(1).x, drawPoints.get(1).y);
                    path.lineTo(drawPoints.get(2).x, drawPoints.get(2).y);
                    path.lineTo(drawPoints.get(3).x, drawPoints.get(3).y);
                    path.close();
                    RectF region = new RectF();
                    path.computeBounds(region, true);
                    Region r = new Region();
                    r.setPath(path, new Region((int) region.left, (int) region.top,
                            (int) region.right, (int) region.bottom));
                    // A touch that starts on the rotate icon never also counts as a drag of the
                    // frame.
                    if(!onRotateButton){
                    touchingRect = r.contains((int) x, (int) y);
                    }else{
                        touchingRect = false;
                    }

                    lastTouchPoint.x = x;
                    lastTouchPoint.y = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //拖动/旋转缩放
                    if (touchingRect && touchListener != null) {
                        touchListener.onDrag(lastTouchPoint, touchPoint);
                    }
                    // Rotate-icon drag. The scale is the current distance from the center divided
                    // by the previous one. The angle is the change in polar angle, turned into
                    // degrees and negated. Example: with the center at (0,0), moving from (100,0)
                    // to (0,100) gives scale 1 and an angle of 90, reported as -90.
                    if(onRotateButton && touchListener != null){
                        rectCenter.x = (drawPoints.get(0).x + drawPoints.get(2).x) / 2;
                        rectCenter.y = (drawPoints.get(0).y + drawPoints.get(2).y) / 2;
                        double ndis = Math.sqrt( Math.pow((lastTouchPoint.x - rectCenter.x),2)+ Math.pow((lastTouchPoint.y - rectCenter.y),2) );
                        float scale = (float) (Math.sqrt( Math.pow((touchPoint.x - rectCenter.x),2)+ Math.pow((touchPoint.y - rectCenter.y),2) )/ndis);
                        double angle = (float) (Math.atan2(y - rectCenter.y, x - rectCenter.x) - Math.atan2(lastTouchPoint.y - rectCenter.y, lastTouchPoint.x - rectCenter.x)) * 180F;
                        touchListener.onScaleRotate(scale, new PointF(rectCenter.x, rectCenter.y), -(float) (angle / Math.PI));
                    }
                    lastTouchPoint.x = x;
                    lastTouchPoint.y = y;
                    break;
                // Cancel reports the end of the touch without a click or a delete.
                case MotionEvent.ACTION_CANCEL:
                    if (touchListener != null) {
                        touchListener.onTouchEnd();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 200 ms of the press counts as a click and reports whether
                    // the press landed inside the frame.
                    if (System.currentTimeMillis() - touchDownTime <= 200) {
                        if (touchListener != null) {
                            touchListener.onClick(touchingRect, x, y);
                        }
                    }
                    touchingRect = false;
                    // Delete fires on release when the press began on the delete icon. Where the
                    // finger is lifted is not checked.
                    if (touchListener != null && onDeleteButton) {
                        touchListener.onDeleteClick();
                    }
                    onDeleteButton = false;
                    onRotateButton = false;
                    if (touchListener != null) {
                        touchListener.onTouchEnd();
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Callbacks for frame mode. Scale and rotation values are per event, and onDrag receives the
     * view's own reused previous and current point objects.
     */
    public interface CaptionTouchListener {

        /**
         * 旋转
         */
        void onRotate(float rotation);

        /**
         * 矩形缩放
         */
        void onScale(float scale, PointF center);

        void onScaleRotate(float scale,PointF center,float rotation);

        /**
         * 拖动
         */
        void onDrag(PointF lastTouchPoint, PointF touchPoint);

        /**
         * 点击回调
         *
         * @param touchRect true表示点在矩形内部
         */
        void onClick(boolean touchRect, float x, float y);

        /**
         * 点击删除按钮
         */
        void onDeleteClick();

        /**
         * touch结束
         */
        void onTouchEnd();
    }

    /**
     * Callbacks for common mode, in which no frame is drawn. onDrag values are x and y offsets
     * since the previous event.
     */
    public interface CommonTouchListener {
        void onScale(float scale);

        void onSingleTapConfirmed();

        void onDrag(float x, float y);

        void onRelease();

        void onLongPressStart();
    }


    /**
     * Turns frame drawing on or off and asks for a redraw. Drawing also needs four valid vertices
     * and no common listener.
     */
    public void setShowRect(boolean showRect) {
        this.showRect = showRect;
        postInvalidate();
    }

}
