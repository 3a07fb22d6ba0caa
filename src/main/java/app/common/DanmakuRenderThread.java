/*
 * Background loop plus per-frame drawing of a DanmakuQueue's items onto lanes. run idles while the
 * queue is empty or paused, quits once the weakly held view is gone, and otherwise waits on the
 * view's waitForFrame; drawing itself happens in drawFrame, called with a Canvas from outside.
 * quit empties and drops the queue and clock, so later frames return early.
 */
package app.common;

import android.graphics.Canvas;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DanmakuRenderThread extends Thread {

    private DanmakuQueue queue;
    /**
     * Held weakly so the thread does not keep the view alive; a cleared reference ends the loop.
     */
    private volatile WeakReference<DanmakuView> canvasRef;
    private boolean running;
    private boolean paused = false;
    private Track[] tracks;
    private boolean visible;


    private SparseArray<DanmakuDrawer> drawers = new SparseArray<>();

    private PlaybackClock clock;

    public DanmakuRenderThread(DanmakuView canvas, DanmakuQueue queue, PlaybackClock clock) {
        super();
        this.queue = queue;
        canvasRef = new WeakReference<>(canvas);
        running = true;
        this.clock = clock;
        initDrawers();
    }

    public void setTracks(Track[] tracks) {
        this.tracks = tracks;
    }

    public DanmakuQueue getQueue() {
        return queue;
    }


    @Override
    public void run() {
        super.run();

        while (running) {
            DanmakuQueue queue = this.queue;
            if (queue == null) {
                break;
            }

            // Polls every 100 ms instead of blocking; quit's interrupt cuts the sleep short and
            // the loop then sees running false.
            if (queue.isQueueEmpty() || paused) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            if (canvasRef == null || canvasRef.get() == null) {
                quit();
                continue;
            }
            try {
                DanmakuView wrapper = canvasRef.get();
                wrapper.waitForFrame();
            } catch (Exception ignored) {
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (int i = 0; i < drawers.size(); i++) {
            drawers.valueAt(i).setHidden(visible);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void drawFrame(Canvas canvas) {
        if (queue == null)
            return;
        drawDanmakus(queue.getDanmakus(), canvas);
    }

    /**
     * Handles at most the first 60 items per frame; the bound is recomputed each pass because
     * items are removed from the list while iterating.
     */
    private synchronized void drawDanmakus(ArrayList<DanmakuItem> done, Canvas canvas) {


        if (done != null && !done.isEmpty()) {
            int maxCount = 60;

            for (int i = 0; i < (done.size() > maxCount ? maxCount : done.size()); i++) {
                DanmakuItem danmaku = done.get(i);
                Track track = tracks[danmaku.getLane()];
                // Returns for the whole frame when the clock has no start time or this item's time
                // is later than it, so the items after it wait too.
                if (clock.getStartTime() <= 0 || clock.getStartTime() < danmaku.time) {
                    return;
                }
                if (!danmaku.isActive()) {
                    // Inactive items are dropped; i-- keeps the index on the item that shifted
                    // into this slot.
                    done.remove(i);

                    i--;
                    continue;
                }
                // Items the track does not accept are skipped but kept, unless shadowed or of kind
                // 3.
                if (!track.accepts(danmaku.getAnchor()) && !danmaku.isShadowed() && danmaku.getKind() != 3) {
                    continue;
                }
                boolean newRow = true;
                // Items in the same whole second share a row (12345 and 12999 both give 12) if
                // shadowed or if the track's tail fits the text width plus gap; otherwise they are
                // removed.
                if (track.lastItem != null && track.lastItem.time / 1000 == danmaku.time / 1000) {
                    if (danmaku.isShadowed() || track.getTail() >= danmaku.getTextWidth() + track.gap) {
                        newRow = false;
                    } else {
                        done.remove(i);
                        i--;
                        continue;
                    }
                }
                // Read before track.add so the tail is updated only on the first frame an item is
                // measured, not on every redraw.
                boolean layouted = danmaku.isMeasured();
                DanmakuDrawer drawer = getDrawer(danmaku);

                track.add(danmaku);

                if (danmaku.isMeasured()) {
                    drawOne(danmaku, drawer, canvas, track);
                    if (!layouted) {
                        if (newRow) {
                            track.startNewRow();
                            track.setTail((float) (danmaku.getTextWidth() + track.gap));
                        } else {
                            track.setTail((float) (danmaku.getTextWidth() + track.gap));
                        }
                    }
                }
            }
        } else {
            canvas.drawColor(0);
        }
    }

    private DanmakuDrawer getDrawer(DanmakuItem danmaku) {
        // Anchor 0 maps to the right-to-left scroller and 1 to left-to-right; SparseArray returns
        // null for other keys.
        return drawers.get(danmaku.getAnchor());
    }

    private void drawOne(DanmakuItem danmaku, DanmakuDrawer drawer, Canvas canvas, Track track) {
        drawer.draw(canvas, danmaku, track);
    }

    private void initDrawers() {
        DanmakuDrawer rightToLeft = new RightToLeftScroller();

        DanmakuDrawer leftToRight= new LeftToRightScroller();
        drawers.put(1, leftToRight);
        drawers.put(0, rightToLeft);
    }

    /**
     * Request pause render thread.
     */
    public void pause() {
        paused = true;
        // Marks every loaded item pinned; resumeRender clears the mark on the same list.
        for (DanmakuItem danmaku : queue.getDanmakus()) {
            danmaku.setPinned(true);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Resume engine after paused.
     */
    public void resumeRender() {
        paused = false;
        for (DanmakuItem danmaku : queue.getDanmakus()) {
            danmaku.setPinned(false);
        }
    }

    public void quit() {
        try {
            interrupt();
        } catch (Exception ignore) { }
        running = false;
        canvasRef.clear();
        clock = null;
        if (queue != null) {
            queue.clear();
            queue = null;
        }
    }

    public void clearTracks() {
        if (getQueue() != null)
            getQueue().clear();
        for (Track track: tracks) {
            track.clear();
        }
    }
}
