package unnamed;

import android.content.Context;

/**
 * Contrast step of the crop composite: renders the frame into a pooled texture (drawn as it is, since the step has no shader of
 * its own here).
 */
public final class ContrastFilter extends RenderToTextureFilter {

    public ContrastFilter(Context context) {
        super(context);
    }
}
