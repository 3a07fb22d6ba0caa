/*
 * Declares a main-thread check and the posting of runnables to UI or background threads.
 */
package app.common;

public abstract class ThreadDispatcher {

    public abstract boolean isMainThread();

    public abstract void runOnUiThread(Runnable runnable);

    public abstract void runOnBackground(Runnable runnable);

}
