/*
 * Decoded with kotlinx.serialization from short JSON keys, this holds a node list plus a
 * comma-separated string, and derives lookup collections lazily from them.
 */
package com.bilibili.lib.blconfig.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ABBean(
    @SerialName("wl") val whiteList: String? = null,
    @SerialName("p") private val platform: String,
    @SerialName("v") private val headerVer: Long,
    @SerialName("ab_list") val abList: List<ABNode>
) {

    /**
     * Built once on first access, keyed by node name; for duplicate names the later node wins.
     */
    private val lazyMap by lazy {
        val map = HashMap<String, ABNode>(abList.size)
        for (node in abList) {
            map[node.name] = node
        }
        map
    }

    /**
     * A null whiteList yields an empty set, and "a,b" yields {a, b}.
     */
    private val lazyWhite by lazy {
        whiteList?.split(',')?.toHashSet() ?: emptySet()
    }
}
