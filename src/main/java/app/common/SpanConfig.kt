/*
 * Exposes a fixed span count of 2 on every instance.
 */
package app.common

class SpanConfig {
    val spanCount = 2

}
