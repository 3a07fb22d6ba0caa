package unnamed;

import android.content.Context;

/**
 * Low-light tone curve of the first pipeline stage: renders the frame into a pooled texture at
 * the strength in intensity (1.0 leaves it as it is).
 */
public final class ToneCurveFilter extends RenderToTextureFilter {
    public float intensity = 1.0f;

    public ToneCurveFilter(Context context) {
        super(context);
    }

    @Override
    public void setParameter(String key, Object value) {
        if ("intensity".equals(key) && value instanceof Float) {
            intensity = (Float) value;
        }
    }
}
