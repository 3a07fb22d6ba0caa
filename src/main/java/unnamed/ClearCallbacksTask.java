/*
 * Tells each registered CameraRenderer callback it has been cleared, then empties the renderer's
 * list. The list is cleared after the loop, so it is not modified during iteration.
 */
package unnamed;

import java.util.Iterator;

public final class ClearCallbacksTask implements Runnable {
    final CameraRenderer renderer;

    public ClearCallbacksTask(CameraRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        Iterator i = renderer.callbacks.iterator();

        CameraRenderer.RendererCallback callback;
        while (i.hasNext()) {
            callback = (CameraRenderer.RendererCallback) i.next();
            callback.onCleared();
        }

        renderer.callbacks.clear();
    }
}
