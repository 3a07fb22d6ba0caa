/*
 * Holds at most one long-value listener; setting another replaces it, and notifyValue does nothing
 * while none is set.
 */
package app.common;

public class LongValueNotifier {
    public interface LongValueListener {
        void onValueChanged(long value);
    }

    private LongValueListener listener;

    public void setListener(LongValueListener listener) {
        this.listener = listener;
    }

    public void notifyValue(long value) {
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }
}
