/*
 * Listener told the outcome of a refresh or load, with error text.
 */
package app.common;

public interface PageLoadCallbacks {
    public interface PageLoadListener {
        void onResult(boolean isRefresh, boolean success, String error);

        boolean isShowing();
    }
}
