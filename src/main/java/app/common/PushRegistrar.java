/*
 * Sends the push registration request with sdk code 1 and allows only one request in flight at a
 * time. requestFlags reads true, the default for a missing key, when a request may start. It is
 * set to false on sending, and back to true on success or error before the caller's callback runs.
 */
package app.common;

import android.util.SparseBooleanArray;

import app.common.ApiCallback;

public class PushRegistrar {
    private static final int MOB = 1;
    private SparseBooleanArray requestFlags;
    public PushRegistrar() {
        requestFlags = new SparseBooleanArray();
    }
    public void register(String pushId, ApiCallback<Void> callback) {
        if (requestFlags.get(MOB, true)) {
            requestFlags.put(MOB, false);
            ApiHelper.enqueue(ApiHelper.create(PushApi2.class).registerPush(pushId, MOB), new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void data) {
                    requestFlags.put(MOB, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    requestFlags.put(MOB, true);
                    callback.onError(e);
                }
            });
        }
    }

}
