/*
 * Pairs a lane index with an item for RenderHandler's insert message.
 */
package app.common;

public class LoadResult {
    public int trackId;
    DanmakuItem danmaku;

    LoadResult(int lane, DanmakuItem danmaku) {
        this.trackId = lane;
        this.danmaku = danmaku;
    }
}
