/*
 * Creates the effect SDK context and a render helper bound to it, forwards init and release to
 * that helper, and drops the context reference on release. Each construction adds "Cartoon" and
 * "Lut" to one static set shared by all instances, where repeats are ignored.
 */
package unnamed;

import android.content.Context;

import com.meicam.effect.sdk.NvsEffectSdkContext;

import java.util.HashSet;
import java.util.Set;

public final class EffectManager {
    public NvsEffectSdkContext sdkContext;

    public EffectRenderHelper renderHelper;

    public final static Set<String> supportedEffects = new HashSet<>();

    public EffectManager(Context c) {

        this.sdkContext = NvsEffectSdkContext.init(c, null, 0);
        this.renderHelper = new EffectRenderHelper(this.sdkContext, c);
        supportedEffects.add("Cartoon");
        supportedEffects.add("Lut");
    }

    public void init(int width, int height) {
        this.renderHelper.init(width, height);
    }

    public void release() {
        this.renderHelper.release();
        this.sdkContext = null;
    }

}
