/*
 * Contract for a handler that claims a platform and then shares to it.
 */
package app.common;

import android.os.Bundle;

public interface ShareInterceptor {

    boolean canHandle(String platform);

    void share(String platform, Bundle bundle, ShareHelper.ShareCallback callback);
}
