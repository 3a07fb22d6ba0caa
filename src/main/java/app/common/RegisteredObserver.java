/*
 * Base for progress listeners that register with NotifyHub on construction and unregister on
 * release.
 */
package app.common;

public abstract class RegisteredObserver implements Releasable, NotifyHub.ProgressListener {

    protected RegisteredObserver() {
        NotifyHub.getInstance().addListener(this);
    }

    @Override
    public void release() {
        NotifyHub.getInstance().removeListener(this);
    }
}
