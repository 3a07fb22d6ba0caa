// Stand-in for the Meishe effect SDK's com.meicam.effect.sdk.NvsEffectRenderCore (vendor SDK, not
// served): a plain stand-in for the GPU renderer; rendering leaves the output texture as it is and
// reports failure (-1), as the SDK does when it cannot render.
package com.meicam.effect.sdk;

import com.meicam.sdk.NvsVideoResolution;

import java.util.HashSet;
import java.util.Set;

public class NvsEffectRenderCore {
    private boolean initialized;
    private final Set<NvsEffect> used = new HashSet<>();

    public boolean initialize(int flags) {
        initialized = true;
        return true;
    }

    public int renderEffect(NvsEffect effect, int inputTexId, NvsVideoResolution resolution, int outputTexId, long timestamp, int flags) {
        if (!initialized || effect == null) {
            return -1;
        }
        used.add(effect);
        return -1;
    }

    public void clearEffectResources(NvsEffect effect) {
        used.remove(effect);
    }

    public void clearCacheResources() {
        used.clear();
    }

    public void cleanUp() {
        used.clear();
        initialized = false;
    }
}
