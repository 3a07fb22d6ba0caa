/*
 * Interface for setting an active state and querying whether it is active or ready.
 */
package app.common

interface PlaybackControl {
    fun setActive(active: Boolean)
    fun isActive(): Boolean
    fun isReady(): Boolean
}
