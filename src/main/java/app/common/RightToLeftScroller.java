/*
 * Moves unpinned items left by their speed each frame; once the next step would put the item,
 * padding included, fully past the left edge, it is deactivated.
 */
package app.common;

public class RightToLeftScroller extends DanmakuDrawer {

    @Override
    protected void updatePosition(DanmakuItem item, Track track) {
        if (item.getX() - item.getSpeed() <= -(item.getWidth() + item.paddingRight + item.paddingLeft)) {
            item.setActive(false);
            item.setShadowed(false);
            return;
        }
        item.setShadowed(true);
        if (!item.isPinned()) {
            item.setX(item.getX() - item.getSpeed());
        }
    }

}
