/*
 * Gives each item not yet measured a lane from the current Track array, then builds a StaticLayout
 * exactly as wide as the text's desired width and places the item at the lane's y, with an x set
 * by its anchor. It shares the TextPaint from TextPaintHolder with DanmakuDrawer.
 */
package app.common;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class DanmakuLayouter {

    private Track[] lanes;
    private TextPaint paint;

    public DanmakuLayouter() {
        paint = TextPaintHolder.getPaint();
    }

    public void setLanes(Track[] lanes) {
        this.lanes = lanes;
    }

    public void placeDanmaku(DanmakuItem item) {
        if (!item.isMeasured() && lanes != null) {
            int chatLane = chooseLane(lanes, item);
            // A lane index outside the array, such as a negative one from a negative timestamp,
            // falls back to lane 0.
            if (chatLane < 0 || chatLane >= lanes.length) {
                chatLane = 0;
            }
            item.setLane(chatLane);
            Track track = lanes[chatLane];
            if (track == null) return;
            measureDanmaku(item, track);
        }
    }

    private void measureDanmaku(DanmakuItem item, Track track) {
        // An item already laid out keeps its layout and position.
        if(item.isLaidOut()) return;

        CharSequence text = item.text;
        if (!TextUtils.isEmpty(text)) {
            paint.setTextSize(item.textSize);
            StaticLayout layout = new StaticLayout(text, paint, (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            item.setLayout(layout);
            item.setWidth((int) (item.getX() + layout.getWidth()));
            float outerHeight = layout.getHeight() + item.getMarginTop() + item.getMarginBottom();
            item.setHeight((int) (item.getY() + outerHeight));
        }

        // Anchor 0 starts the item at the track's start x; anchor 1 puts it just off the left edge
        // at -width; any other anchor keeps the current x.
        if (item.getAnchor() == 0) {
            item.setX(track.getStartX());
        } else if (item.getAnchor() == 1) {
            item.setX(-item.getWidth());
        }

        item.setLaidOut(true);
        item.setY(track.getY());
        item.setActive(true);
    }

    private int chooseLane(Track[] lanes, DanmakuItem chat) {
        if (chat.getKind() == 3) {
            int priority = 0;
            int score = Integer.MIN_VALUE;
            // Kind 3 takes the lane with the highest score for its anchor; on a tie the earliest
            // lane wins, because only a strictly higher score replaces it.
            for (int i = 0; i < lanes.length; i++) {
                int laneScore = lanes[i].getScore(chat.getAnchor());
                if (score < laneScore) {
                    priority = i;
                    score = laneScore;
                }
            }
            return priority;
        }
        // Other kinds spread by whole seconds: time 7500 ms with 3 lanes gives 7 % 3 = lane 1. The
        // array must be non-empty for this modulo.
        return (int) ((chat.time / 1000) % lanes.length);
    }

}
