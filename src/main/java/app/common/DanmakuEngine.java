/*
 * Builds and controls the danmaku pipeline: items added through addDanmaku go to the dispatcher,
 * which fills the shared loaded queue, and the render thread draws from that queue onto the view's
 * canvas. Three tracks are built once in the constructor and shared by the layouter and the render
 * thread. start launches the render thread and the dispatcher, stop quits and releases them, and
 * pause, resume, visibility and picking delegate to the render thread.
 */
package app.common;

import android.content.Context;
import android.graphics.Canvas;

import com.bilibili.danmaku.bean.DanmakuBean;

import java.util.List;

public class DanmakuEngine {

    private DanmakuLayouter danmakuList;
    private DanmakuDispatcher timer;

    private DanmakuRenderThread renderThread;
    private DanmakuSpeedProvider renderConfig;

    private boolean running;

    /**
     * The dispatcher gets both the pending DanmakuQueue2 and the loadedQueue that the render
     * thread reads, so loadedQueue is the hand-off from dispatch to drawing.
     */
    public DanmakuEngine(Context context, long chatId, DanmakuView canvas, PlaybackClock clock, int videoType, DanmakuSpeedProvider renderConfig) {
        danmakuList = new DanmakuLayouter();

        DanmakuQueue2 pending = new DanmakuQueue2(danmakuList, clock);
        DanmakuQueue loadedQueue = new DanmakuQueue();
        timer = new DanmakuDispatcher(chatId, pending, loadedQueue);
        renderThread = new DanmakuRenderThread(canvas, loadedQueue, clock);

        //set default render configs.
        setRenderConfig(renderConfig);
        //init screen layout.
        initTrackLayout(context, DanmakuUtils.getScreenWidth(context));
    }

    /**
     * Request pause render thread.
     */
    public void pause() {
        renderThread.pause();
    }

    /**
     * Resume engine after paused.
     */
    public void resume() {
        renderThread.resumeRender();
    }

    public void setDanmakuVisible(boolean visible) {
        renderThread.setVisible(visible);
    }

    public boolean isDanmakuVisible() {
        return renderThread.isVisible();
    }

    public boolean isPaused() {
        return renderThread.isPaused();
    }

    public void start() {
        // The running flag keeps repeated calls from starting the threads twice.
        if (!running) {
            running = true;
            renderThread.start();
            timer.start();
        }
    }

    /**
     * Stacks three full-width tracks, each 38 dp tall converted to pixels; with a height of 100 px
     * their tops are 0, 100 and 200. The same array goes to the layouter and the render thread.
     */
    private void initTrackLayout(Context context, int canvasWidth) {
        final int itemH = DanmakuUtils.dpToPx(context, 38.0F);

        final Track[] tracks = new Track[3];
        for (int i = 0; i < tracks.length; i++) {
            Track track = new Track(context, renderConfig, 3);
            track.setWidth(canvasWidth);
            track.setHeight(itemH);
            track.setTop(itemH * i);
            tracks[i] = track;
        }

        danmakuList.setLanes(tracks);
        renderThread.setTracks(tracks);
    }

    public void stop() {
        running = false;
        renderThread.quit();
        timer.release();
    }

    public void draw(Canvas canvas) {
        // Drawing happens on the caller's thread with the caller's canvas, not inside the render
        // thread's loop.
        renderThread.drawFrame(canvas);
    }

    public void addDanmaku(int level, DanmakuItem item) {
        timer.insert(level, item);
    }

    // If renderConfig is null, DefaultSpeedProvider is used.
    private void setRenderConfig(DanmakuSpeedProvider renderConfig) {
        this.renderConfig = renderConfig == null ? new DefaultSpeedProvider() : renderConfig;
    }

    public DanmakuItem findDanmakuAt(Context context, float x, float y) {
        return renderThread.getQueue().pick(context, x, y);
    }

    public List<DanmakuBean> getDanmakus() {
        return timer.getDanmakus();
    }

    public void reset() {
        // Empties the dispatcher, the loaded queue and every track without stopping either thread.
        timer.clear();
        renderThread.clearTracks();
    }

    public void seekTo(long time) {
        timer.setPlayTime(time);
    }
}
