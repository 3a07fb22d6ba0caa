/*
 * Moves and paints one danmaku per draw call, leaving the per-frame motion rule to subclasses
 * through updatePosition. draw first deactivates items whose speed truncates to zero, then
 * advances active items, and only afterwards applies the hidden and kind filters, so motion
 * continues while nothing is painted. Painting puts the optional background behind the text
 * layout, both centred vertically in the track.
 */
package app.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

public abstract class DanmakuDrawer {

    private boolean hidden;
    private boolean hideScrolling;

    /**
     * Shared with DanmakuLayouter through TextPaintHolder, so drawText resets size, typeface,
     * colour, style and shadow on every call.
     */
    private static TextPaint paint = TextPaintHolder.getPaint();

    private void updateMotion(DanmakuItem item, Track track) {
        if (item.isActive()) {
            updatePosition(item, track);
        }
    }

    private void drawItem(Canvas canvas, DanmakuItem item, Track track) {
        if (TextUtils.isEmpty(item.text)) return;
        drawBackground(item, canvas, track);
        drawText(item, canvas, track);
    }

    private void drawText(DanmakuItem item, Canvas canvas, Track track) {
        if (TextUtils.isEmpty(item.text)) return;
        if (item.getLayout() == null) return;
        paint.setTextSize(item.textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(item.textColor);
        paint.setStyle(Paint.Style.FILL);
        if (item.background == null) {
            // A grey glow keeps plain text readable; items with a background drawable get none.
            paint.setShadowLayer(3, 0, 0, Color.parseColor("#979797"));
        } else {
            paint.setShadowLayer(0, 0, 0, 0);
        }
        float x = item.getX() + item.paddingLeft;
        // Centres the layout in the track: with track height 100 and layout height 40, the text
        // starts 30 px below the item's y.
        float y = (int)item.getY() + track.getHeight() / 2f - item.getLayout().getHeight() / 2f;
        canvas.save();
        canvas.translate((int)x, y);
        item.getLayout().draw(canvas);
        canvas.restore();
    }

    private void drawBackground(DanmakuItem item, Canvas canvas, Track track) {
        if (item.background == null || TextUtils.isEmpty(item.text)) return;
        if (item.getLayout() == null) {
            return;
        }
        int height = item.getLayout().getHeight() + item.paddingTop + item.paddingBottom;
        float y = item.getY() + (float)(track.getHeight() - height) / 2.0F;
        float x = item.getX();
        int width = item.getWidth();
        int paddingLeft = item.paddingLeft;
        int paddingRight = item.paddingRight;
        // The box spans the width plus both paddings; its height is layout height plus top and
        // bottom padding, e.g. 40 + 6 + 6 = 52, centred by offsetting y by (100 - 52) / 2 = 24 in
        // a 100 px track.
        Rect bias = new Rect((int)x,(int) y, (int)(x + (float)width + (float)paddingLeft + (float)paddingRight), (int)(y + (float)height));
        item.background.setBounds(bias);
        item.background.draw(canvas);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void draw(Canvas canvas, DanmakuItem item, Track track) {
        // A speed below 1, such as 0.9, casts to 0; deactivating drops the layout and background,
        // so nothing below gets drawn.
        if((int)item.getSpeed() == 0)
            item.setActive(false);
        updateMotion(item, track);
        if(hidden) return;
        if(item.getKind() == 0 && hideScrolling) return;
        drawItem(canvas, item, track);
    }

    protected abstract void updatePosition(DanmakuItem item, Track track);

}
