/*
 * Base for card items; each subclass passes its own scene number.
 */
package app.common

open class SceneItem(private val mScene: Int)
