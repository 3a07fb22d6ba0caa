/*
 * Holds one danmaku's text, style, timing and changing on-screen state: position, size, lane,
 * anchor and kind, plus flags for activity, layout and pinning. DanmakuUtils fills the style
 * fields, DanmakuLayouter builds the layout and places the item, and the scrollers move it each
 * frame.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;

import com.bilibili.danmaku.bean.DanmakuBean;

public class DanmakuItem {

    /**
     * Items start active; a deactivated item loses its layout and background and fails every hit
     * test.
     */
    private boolean active = true;
    private boolean measured;
    private boolean laidOut;
    private boolean shadowed;
    private boolean pinned;

    private int width;
    private int height;
    private int anchor;
    private int kind;
    private int lane;

    private int marginTop = 30;
    private int marginBottom = 30;

    /**
     * Both coordinates stay -1 until DanmakuLayouter places the item.
     */
    private float x = -1;
    private float y = -1;
    private float speed;//Pixel per frame

    /**
     * Timestamp copied from the bean; DanmakuQueue2 releases the item once the clock reaches it,
     * and DanmakuLayouter derives a lane from it.
     */
    public long time;

    public CharSequence text;
    public StaticLayout layout;
    public Drawable background;
    public DanmakuBean bean;

    public float textSize;

    public int paddingBottom;
    public int paddingTop;
    public int paddingLeft;
    public int paddingRight;
    public int textColor;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // Releasing first means drawText and drawBackground find a null layout and return early.
        if(!active) {
            releaseLayout();
        }
        this.active = active;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLane(int lane) {
        this.lane = lane;
    }

    public int getLane() {
        return lane;
    }

    public boolean hitTest(Context context, float x, float y) {
        // Grows the box by 8 dp on every side: at density 2 the slop is 16 px, so an item at x 100
        // with width 200 accepts taps from x 84 to 316.
        int hitSlop = DanmakuUtils.dpToPx(context, 8);
        return isActive() &&
                (x >= getX() - hitSlop) &&
                (x <= getX() + getWidth() + hitSlop) &&
                (y >= getY() - hitSlop) &&
                (y <= getY() + getHeight() + hitSlop);
    }

    public void releaseLayout() {
        layout = null;
        background = null;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isMeasured() {
        return measured;
    }

    public void setMeasured(boolean measured) {
        this.measured = measured;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public boolean isLaidOut() {
        return laidOut;
    }

    public void setLaidOut(boolean laidOut) {
        this.laidOut = laidOut;
    }

    public StaticLayout getLayout() {
        return layout;
    }

    public void setLayout(StaticLayout layout) {
        this.layout = layout;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public boolean isShadowed() {
        return shadowed;
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * Returns 0 once the layout has been released.
     */
    public int getTextWidth() {
        if(layout == null)
            return 0;
        return layout.getWidth();
    }
}
