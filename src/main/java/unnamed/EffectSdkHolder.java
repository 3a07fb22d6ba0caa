/*
 * Holds the effect SDK context, a render helper built on it, and a string map for callers, and
 * runs the helper's setup and teardown at most once per init/release cycle. The volatile flag
 * makes a repeated init do nothing, and release does nothing before init. After a release, init
 * sets up the helper again.
 */
package unnamed;

import android.content.Context;

import com.meicam.effect.sdk.NvsEffectSdkContext;

import java.util.HashMap;
import java.util.Map;

public final class EffectSdkHolder {

    public NvsEffectSdkContext sdkContext;
    public EffectRenderHelper renderHelper;
    private volatile boolean initialized = false;
    public Map<String, String> stringCache;

    public EffectSdkHolder(Context c) {
        this.sdkContext = NvsEffectSdkContext.init(c, null, 0);
        this.renderHelper = new EffectRenderHelper(this.sdkContext, c);
        this.stringCache = new HashMap<>();
    }

    public void init(int width, int height) {
        if (initialized) {
            return;
        }
        this.renderHelper.init(width, height);
        initialized = true;
    }

    public void release() {
        if (!initialized) {
            return;
        }
        this.renderHelper.release();
        this.sdkContext = null;
        initialized = false;
    }
}
