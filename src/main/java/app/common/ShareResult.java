/*
 * Wraps the Bundle of extras carried by a share result.
 */
package app.common;

import android.os.Bundle;

/**
 * 分享接口返回的结果
 */
public final class ShareResult {
    public Bundle extras;

    public ShareResult(Bundle bundle) {
        this.extras = bundle;
    }
}
