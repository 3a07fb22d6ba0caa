/*
 * Fans dispatched pairs of ints out to registered scroll listeners; null listeners are ignored,
 * and one added twice is called twice.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

public class ScrollListenerHub {

    private List<OnScrollListener> listeners = new ArrayList<>();

    public interface OnScrollListener {
        void onScrolled(int dx, int dy);
    }

    public void addListener(OnScrollListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnScrollListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void dispatchScroll(int dx, int dy) {
        // The newest listener is called first; a listener that removes itself during dispatch does
        // not cause another to be skipped.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            listeners.get(i).onScrolled(dx, dy);
        }
    }

}
