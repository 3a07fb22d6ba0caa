/*
 * Holds an on/off flag together with a set of option names to skip.
 */
package app.common

class SkipConfig(
    val enable: Boolean,
    val skipOptions: Set<String>
)
