package app.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One horizontal lane of the danmaku area. Items due in the same second form a row and enter the
 * lane one behind the other; a lane carries items of one direction at a time.
 */
public class Track {
    /**
     * The item that entered the lane last.
     */
    public DanmakuItem lastItem;
    /**
     * Space kept behind an item before the next one of its row enters, in px.
     */
    public final int gap;

    private final DanmakuSpeedProvider speedProvider;
    private final int maxRows;
    private final ArrayList<DanmakuItem> items = new ArrayList<>();
    private int width;
    private int height;
    private int top;
    private float lastStartX;
    private float tail;

    public Track(Context context, DanmakuSpeedProvider speedProvider, int maxRows) {
        this.speedProvider = speedProvider;
        this.maxRows = maxRows;
        this.gap = DanmakuUtils.dpToPx(context, 16);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public float getY() {
        return top;
    }

    /**
     * Where a right-to-left item enters: the lane's right edge.
     */
    public float getStartX() {
        return width;
    }

    /**
     * Whether an item moving with this anchor may be drawn in the lane: not while the lane still
     * carries items moving the other way.
     */
    public boolean accepts(int anchor) {
        prune();
        return items.isEmpty() || items.get(items.size() - 1).getAnchor() == anchor;
    }

    /**
     * Takes the item into the lane the first time, giving it the lane's speed.
     */
    public void add(DanmakuItem item) {
        if (item.isMeasured() && items.contains(item)) {
            return;
        }
        items.add(item);
        item.setSpeed(speedProvider.getSpeedPerFrame());
        item.setMeasured(true);
        lastItem = item;
        lastStartX = item.getX();
    }

    public void startNewRow() {
        tail = 0;
    }

    /**
     * Room behind the lane's last item: how far it has moved in, less its own length and gap.
     */
    public float getTail() {
        if (lastItem == null || !lastItem.isActive()) {
            return width;
        }
        return Math.abs(lastItem.getX() - lastStartX) - tail;
    }

    /**
     * Sets the length (text and gap) that the row's last item takes up.
     */
    public void setTail(float tail) {
        this.tail = tail;
    }

    /**
     * Higher for a lane that accepts the anchor and carries fewer rows.
     */
    public int getScore(int anchor) {
        if (!accepts(anchor)) {
            return -maxRows - 1;
        }
        HashSet<Long> rows = new HashSet<>();
        for (DanmakuItem item : items) {
            rows.add(item.time / 1000);
        }
        return maxRows - rows.size();
    }

    public void clear() {
        items.clear();
        lastItem = null;
        tail = 0;
    }

    private void prune() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!items.get(i).isActive()) {
                items.remove(i);
            }
        }
    }
}
