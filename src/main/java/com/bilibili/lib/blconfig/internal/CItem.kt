/*
 * Maps short serialized keys to fields; a missing "d" gives an empty diffs map, while "m", "u" and
 * "v" must be present.
 */
package com.bilibili.lib.blconfig.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CItem(
    @SerialName("d")
    val diffs: Map<String, String> = emptyMap(),
    @SerialName("m")
    val md5: String,
    @SerialName("u")
    val url: String,
    @SerialName("v")
    val cv: String
)
