package unnamed;

import android.content.Context;

/**
 * Copies a frame into a pooled texture, as the still the crop composite keeps: renders the frame into a pooled texture (drawn as it is, since the step has no shader of
 * its own here).
 */
public final class FrameCopyFilter extends RenderToTextureFilter {

    public FrameCopyFilter(Context context) {
        super(context);
    }
}
