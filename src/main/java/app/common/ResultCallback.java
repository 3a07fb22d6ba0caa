/*
 * Receives a completion signal and per-result progress reports, each with a target and a last
 * flag.
 */
package app.common;

public interface ResultCallback {

    void onComplete();

    void onResult(int progress, AutoPlayScrollListener.Target bean, boolean Last);
}
