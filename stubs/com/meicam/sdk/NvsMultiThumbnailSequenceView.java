// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsMultiThumbnailSequenceView (vendor SDK, not
// served): a horizontal strip of media sequences, pixelPerMicrosecond wide per microsecond, between
// start and end padding. No thumbnails are decoded: each sequence is drawn as a plain block.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {
    public static final int THUMBNAIL_IMAGE_FILLMODE_STRETCH = 0;
    public static final int THUMBNAIL_IMAGE_FILLMODE_ASPECTCROP = 1;

    private final ArrayList<ThumbnailSequenceDesc> descs = new ArrayList<>();
    private double pixelPerMicrosecond = 720.0 / 15_000_000;
    private int startPadding;
    private int endPadding;
    private int thumbnailImageFillMode;
    private OnScrollChangeListener scrollChangeListener;
    private final Strip strip;

    public NvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strip = new Strip(context);
        addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long inPoint;
        public long outPoint;
        public long trimIn;
        public long trimOut;
        public boolean stillImageHint;
        public boolean onlyDecodeKeyFrame;
        public float thumbnailAspectRatio;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldX);
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> array) {
        descs.clear();
        if (array != null) {
            descs.addAll(array);
        }
        strip.requestLayout();
        strip.invalidate();
    }

    public ArrayList<ThumbnailSequenceDesc> getThumbnailSequenceDescArray() {
        return new ArrayList<>(descs);
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        if (pixelPerMicrosecond > 0) {
            this.pixelPerMicrosecond = pixelPerMicrosecond;
            strip.requestLayout();
        }
    }

    public double getPixelPerMicrosecond() {
        return pixelPerMicrosecond;
    }

    public void setStartPadding(int padding) {
        startPadding = padding;
        strip.requestLayout();
    }

    public int getStartPadding() {
        return startPadding;
    }

    public void setEndPadding(int padding) {
        endPadding = padding;
        strip.requestLayout();
    }

    public int getEndPadding() {
        return endPadding;
    }

    public void setThumbnailImageFillMode(int mode) {
        thumbnailImageFillMode = mode;
    }

    public void setOnScrollChangeListenser(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public long mapTimelinePosFromX(int x) {
        return (long) Math.floor((x + getScrollX() - startPadding) / pixelPerMicrosecond + 0.5);
    }

    public int mapXFromTimelinePos(long timelinePos) {
        return (int) Math.floor(timelinePos * pixelPerMicrosecond + startPadding - getScrollX() + 0.5);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, l, oldl);
        }
    }

    private long duration() {
        long d = 0;
        for (ThumbnailSequenceDesc desc : descs) {
            d = Math.max(d, desc.outPoint);
        }
        return d;
    }

    private class Strip extends View {
        private final Paint paint = new Paint();

        Strip(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = startPadding + (int) Math.round(duration() * pixelPerMicrosecond) + endPadding;
            setMeasuredDimension(w, MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < descs.size(); i++) {
                ThumbnailSequenceDesc d = descs.get(i);
                paint.setColor(i % 2 == 0 ? Color.DKGRAY : Color.GRAY);
                canvas.drawRect((float) (startPadding + d.inPoint * pixelPerMicrosecond), 0,
                        (float) (startPadding + d.outPoint * pixelPerMicrosecond), getHeight(), paint);
            }
        }
    }
}
