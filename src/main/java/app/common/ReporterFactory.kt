/*
 * Builds an ApmEvent only once ConfigHolder has a delegate, else returns null.
 */
package app.common

fun create(time: Long, extension: Map<String, String>): ApmEvent? {
    if (!ConfigHolder.isDelegateSet()) return null
    return ApmEvent(time, extension)
}
