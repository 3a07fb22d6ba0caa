/*
 * Small drawable helpers; render expands CornerRadii into the eight-value x/y pair array, running
 * from top left through bottom left.
 */
package app.common

import android.graphics.drawable.GradientDrawable

fun GradientDrawable.solidColor(color: Int) {
    setColor(color)
}

fun CornerRadii.render(): FloatArray {
    // Each corner repeats its resolved radius, so its x and y radii are equal.
    return floatArrayOf(
        resolveRadius(topLeft), resolveRadius(topLeft),
        resolveRadius(topRight), resolveRadius(topRight),
        resolveRadius(bottomRight), resolveRadius(bottomRight),
        resolveRadius(bottomLeft), resolveRadius(bottomLeft)
    )
}
