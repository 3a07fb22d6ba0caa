/*
 * Moves unpinned items right by their speed each frame, deactivating them once x reaches the track
 * start plus twice the width and both paddings; pinned items stay active.
 */
package app.common;

public class LeftToRightScroller extends DanmakuDrawer {

    @Override
    protected void updatePosition(DanmakuItem item, Track track) {
        if (item.getX() >= track.getStartX() + item.getWidth() + item.getWidth() + item.paddingRight + item.paddingLeft) {
            item.setActive(false);
            item.setShadowed(false);
            return;
        }
        item.setShadowed(true);
        if (!item.isPinned()) {
            item.setX(item.getX() + item.getSpeed());
        }
    }

}
