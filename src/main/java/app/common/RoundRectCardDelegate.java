/*
 * Implements a CardDelegate that backs a PlayerViewHost with a RoundRectDrawable and keeps the
 * host's padding in step with it. reset installs a painter on RoundRectDrawable that draws each
 * rounded rectangle as four quarter-circle wedges plus filling rectangles. initialize builds the
 * drawable from colour, radius and elevations, stores it on the host, then calls updatePadding2.
 * The setters for radius, elevation, max elevation and corner padding also call updatePadding2, so
 * the padding follows them. Getters read straight from the host's drawable, which must be a
 * RoundRectDrawable.
 */
package app.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

class RoundRectCardDelegate implements CardDelegate {
    /**
     * Scratch rect that the painter reuses for every corner arc instead of allocating one per
     * draw.
     */
    final RectF tempRect = new RectF();

    @Override
    public void reset() {
        // Draws the rounded rect as four corner arcs plus the rectangles that fill the space between them.
        RoundRectDrawable.painter = new RoundRectDrawable.RoundRectPainter() {
            @Override
            public void draw(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                float diameter = 2.0f * cornerRadius;
                // Straight edge lengths between the corners, less one pixel: 100 wide with radius
                // 10 gives 79.
                float width = (bounds.width() - diameter) - 1.0f;
                float height = (bounds.height() - diameter) - 1.0f;
                // Radii under one pixel skip the arcs and edge strips, so only the middle
                // rectangle is drawn.
                if (cornerRadius >= 1.0f) {
                    // Arcs are grown by half a pixel and the strips below reach one pixel past
                    // them, so neighbouring pieces overlap rather than meet exactly.
                    float arcRadius = cornerRadius + 0.5f;
                    RectF arcRect = RoundRectCardDelegate.this.tempRect;
                    float negativeArcRadius = -arcRadius;
                    // Square centred on the origin; drawArc from 180 through 90 degrees fills the
                    // top-left quarter wedge, and the same rect is reused for each corner.
                    arcRect.set(negativeArcRadius, negativeArcRadius, arcRadius, arcRadius);
                    int save = canvas.save();
                    // Starts at the top-left corner's centre; each translate then 90-degree rotate
                    // moves to the next corner clockwise, using width for horizontal edges and
                    // height for vertical ones.
                    canvas.translate(bounds.left + arcRadius, bounds.top + arcRadius);
                    canvas.drawArc(arcRect, 180.0f, 90.0f, true, paint);
                    canvas.translate(width, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(arcRect, 180.0f, 90.0f, true, paint);
                    canvas.translate(height, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(arcRect, 180.0f, 90.0f, true, paint);
                    canvas.translate(width, 0.0f);
                    canvas.rotate(90.0f);
                    canvas.drawArc(arcRect, 180.0f, 90.0f, true, paint);
                    // Restores the transform so the rectangles below are drawn in plain bounds
                    // coordinates.
                    canvas.restoreToCount(save);
                    // Top and bottom strips fill the bands between the corners, from the edge to
                    // arcRadius deep.
                    canvas.drawRect((bounds.left + arcRadius) - 1.0f, bounds.top, (bounds.right - arcRadius) + 1.0f, bounds.top + arcRadius, paint);
                    canvas.drawRect((bounds.left + arcRadius) - 1.0f, bounds.bottom - arcRadius, (bounds.right - arcRadius) + 1.0f, bounds.bottom, paint);
                }
                // Middle band spans the full width between insets of cornerRadius; with radius 0
                // it covers the whole bounds.
                canvas.drawRect(bounds.left, bounds.top + cornerRadius, bounds.right, bounds.bottom - cornerRadius, paint);
            }
        };
    }

    @Override
    public void initialize(PlayerViewHost playerViewHost, Context context, ColorStateList colorStateList, float radius, float elevation, float maxElevation) {
        RoundRectDrawable createDrawable = createDrawable(context, colorStateList, radius, elevation, maxElevation);
        // Corner padding follows the host's isChecked flag.
        createDrawable.setAddPaddingForCorners(playerViewHost.isChecked());
        playerViewHost.setDrawable(createDrawable);
        updatePadding2(playerViewHost);
    }

    private RoundRectDrawable createDrawable(Context context, ColorStateList colorStateList, float radius, float elevation, float maxElevation) {
        return new RoundRectDrawable(context.getResources(), colorStateList, radius, elevation, maxElevation);
    }

    public void updatePadding2(PlayerViewHost playerViewHost) {
        Rect rect = new Rect();
        getDrawable(playerViewHost).getPadding(rect);
        // Padding comes from the drawable, and the dimensions passed are radius and max elevation
        // rounded up, so 4.2 gives 5.
        playerViewHost.setDimensions((int) Math.ceil(getRadius(playerViewHost)), (int) Math.ceil(getMaxElevation(playerViewHost)));
        playerViewHost.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void updatePadding(PlayerViewHost playerViewHost) {
    }

    @Override
    public void updateBackground(PlayerViewHost playerViewHost) {
        // Rereads isChecked into the drawable and then refreshes padding, because the corner
        // setting changes the drawable's padding.
        getDrawable(playerViewHost).setAddPaddingForCorners(playerViewHost.isChecked());
        updatePadding2(playerViewHost);
    }

    @Override
    public void setBackgroundColor(PlayerViewHost playerViewHost, ColorStateList colorStateList) {
        getDrawable(playerViewHost).setColor(colorStateList);
    }

    @Override
    public ColorStateList getBackgroundColor(PlayerViewHost playerViewHost) {
        return getDrawable(playerViewHost).getColor();
    }

    @Override
    public void setElevation2(PlayerViewHost playerViewHost, float elevation) {
        getDrawable(playerViewHost).setElevation(elevation);
        updatePadding2(playerViewHost);
    }

    @Override
    public float getMinWidth(PlayerViewHost playerViewHost) {
        return getDrawable(playerViewHost).getMinWidth();
    }

    @Override
    public void setMaxElevation(PlayerViewHost playerViewHost, float maxElevation) {
        getDrawable(playerViewHost).setMaxElevation(maxElevation);
        updatePadding2(playerViewHost);
    }

    @Override
    public float getMinHeight(PlayerViewHost playerViewHost) {
        return getDrawable(playerViewHost).getMinHeight();
    }

    @Override
    public void setRadius(PlayerViewHost playerViewHost, float radius) {
        getDrawable(playerViewHost).setRadius(radius);
        updatePadding2(playerViewHost);
    }

    @Override
    public float getElevation2(PlayerViewHost playerViewHost) {
        return getDrawable(playerViewHost).getElevation();
    }

    @Override
    public float getRadius(PlayerViewHost playerViewHost) {
        return getDrawable(playerViewHost).getRadius();
    }

    @Override
    public float getMaxElevation(PlayerViewHost playerViewHost) {
        return getDrawable(playerViewHost).getMaxElevation();
    }

    /**
     * Casts the host's drawable, so a host holding any other drawable throws ClassCastException
     * here.
     */
    private RoundRectDrawable getDrawable(PlayerViewHost playerViewHost) {
        return (RoundRectDrawable) playerViewHost.getDrawable();
    }
}
