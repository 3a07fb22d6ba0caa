/*
 * Holds collected fingerprint data as three string maps: main values, properties and system
 * entries.
 */
package app.common

data class FingerprintData(
    val main: Map<String, String>,
    val propery: Map<String, String>,
    val sys: Map<String, String>
) {
    override fun toString(): String = "Data(main=$main, propery=$propery, sys=$sys)"
}
