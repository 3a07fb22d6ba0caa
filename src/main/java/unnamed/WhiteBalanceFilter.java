package unnamed;

import android.content.Context;

/**
 * White-balance step of the crop composite: renders the frame into a pooled texture (drawn as it is, since the step has no shader of
 * its own here).
 */
public final class WhiteBalanceFilter extends RenderToTextureFilter {

    public WhiteBalanceFilter(Context context) {
        super(context);
    }
}
