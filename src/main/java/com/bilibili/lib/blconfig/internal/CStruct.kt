/*
 * Reads "v" as the header version, "p" as the platform and "version" as a map of CItem entries;
 * none has a default.
 */
package com.bilibili.lib.blconfig.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CStruct(
    @SerialName("v")
    val headerVer: Long,
    @SerialName("p")
    val platform: String,
    @SerialName("version")
    val items: Map<String, CItem>
)
