package app.common;

import android.animation.TimeInterpolator;

/**
 * The expand and collapse curve of folding text: fast at first, easing out at the end
 * (1 - (1 - t)^3).
 */
public class ExpandInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest;
    }
}
