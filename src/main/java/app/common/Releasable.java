/*
 * Single cleanup hook; RegisteredObserver implements it to unregister from NotifyHub.
 */
package app.common;

public interface Releasable {
    void release();
}
