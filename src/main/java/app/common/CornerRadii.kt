/*
 * Holds four corner radii and a default radius that stands in for any corner without a usable
 * value.
 */
package app.common

class CornerRadii {

    private var defaultRadius: Float = 0f
    val topLeft: Float = Float.NaN
    val topRight: Float = Float.NaN
    val bottomRight: Float = Float.NaN
    val bottomLeft: Float = Float.NaN

    fun setDefaultRadius(radius: Float) {
        defaultRadius = radius
    }

    /**
     * NaN fails the >= 0 test, so the NaN corners and any negative radius resolve to
     * defaultRadius, while 0 stays 0.
     */
    fun resolveRadius(radius: Float): Float {
        if (radius >= 0) {
            return radius
        }
        return defaultRadius
    }
}
