/*
 * Holds a single timeout constant of 25 seconds, as a Long.
 */
package app.common

class TimeoutConfig {
    companion object {
        val timeoutSeconds = 25L
    }
}
