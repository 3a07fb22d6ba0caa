package unnamed;

import android.content.Context;

/**
 * Saturation step of the crop composite: renders the frame into a pooled texture (drawn as it is, since the step has no shader of
 * its own here).
 */
public final class SaturationFilter extends RenderToTextureFilter {

    public SaturationFilter(Context context) {
        super(context);
    }
}
