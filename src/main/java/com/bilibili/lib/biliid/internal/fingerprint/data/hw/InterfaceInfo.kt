/*
 * Holds one network interface's name, preformatted address list and MAC text, and renders them as
 * one JSON-style object string.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data.hw

internal data class InterfaceInfo(
        val ifName: String,
        val inetAddress: String,
        val macAddress: String? = ""
        ) {
    override fun toString(): String {
        return "{\"name\": \"$ifName\", \"addrs\": [$inetAddress], \"macAddress\": \"$macAddress\"}"
    }
}
