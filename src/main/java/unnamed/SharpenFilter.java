package unnamed;

import android.content.Context;

/**
 * Sharpen step of the crop composite: renders the frame into a pooled texture (drawn as it is, since the step has no shader of
 * its own here).
 */
public final class SharpenFilter extends RenderToTextureFilter {

    public SharpenFilter(Context context) {
        super(context);
    }
}
