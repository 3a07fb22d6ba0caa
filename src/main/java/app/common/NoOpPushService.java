/*
 * Placeholder PushService that does nothing: it reports type -1, requires no components, is never
 * available and has a null token. ServiceSelector returns it whenever no real service can be
 * chosen, so callers always get a non-null service object.
 */
package app.common;

import android.content.Context;

/** 空实现：没有可用推送时的占位 */
public class NoOpPushService implements PushService {

    @Override
    public Class<?>[] getRequiredComponents() {
        return new Class[0];
    }

    @Override
    public int getServiceType() {
        // The value -1 matches none of the vendor types in ServiceSelector.getServiceName, so it
        // maps to "empty".
        return -1;
    }

    @Override
    public void start(Context context) {
        // no-op
    }

    @Override
    public void setEnabled(boolean enable) {
        // no-op
    }

    @Override
    public void stop(Context context) {
        // no-op
    }

    @Override
    public void unregister(Context context) {
        // no-op
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void register(Context context) {
        // no-op
    }

    @Override
    public String getToken(Context context) {
        return null;
    }
}
