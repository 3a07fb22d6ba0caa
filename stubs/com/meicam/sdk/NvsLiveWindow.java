// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsLiveWindow (vendor SDK, not served): the
// preview view. Nothing is rendered into it (it shows black, with the unlicensed SDK's watermark); it maps between view coordinates and
// the connected timeline's canonical ones (origin at the video's centre, y up, video pixels).
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {
    public static final int FILLMODE_PRESERVEASPECTCROP = 0;
    public static final int FILLMODE_PRESERVEASPECTFIT = 1;
    public static final int FILLMODE_STRETCH = 2;

    NvsTimeline timeline;
    private int fillMode = FILLMODE_PRESERVEASPECTCROP;

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
        invalidate();
    }

    public int getFillMode() {
        return fillMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        NvsStreamingContext.drawWatermark(canvas, getWidth(), getHeight());
    }

    public Bitmap takeScreenshot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(b));
        return b;
    }

    private float[] scale() {
        int vw = timeline != null ? timeline.getVideoRes().imageWidth : getWidth();
        int vh = timeline != null ? timeline.getVideoRes().imageHeight : getHeight();
        if (vw <= 0 || vh <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return new float[]{1, 1};
        }
        float sx = getWidth() / (float) vw;
        float sy = getHeight() / (float) vh;
        if (fillMode == FILLMODE_STRETCH) {
            return new float[]{sx, sy};
        }
        float s = fillMode == FILLMODE_PRESERVEASPECTFIT ? Math.min(sx, sy) : Math.max(sx, sy);
        return new float[]{s, s};
    }

    public PointF mapCanonicalToView(PointF p) {
        float[] s = scale();
        return new PointF(getWidth() / 2f + p.x * s[0], getHeight() / 2f - p.y * s[1]);
    }

    public PointF mapViewToCanonical(PointF p) {
        float[] s = scale();
        return new PointF((p.x - getWidth() / 2f) / s[0], (getHeight() / 2f - p.y) / s[1]);
    }
}
