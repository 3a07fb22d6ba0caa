/*
 * Serializable node record: a required name and decision tree, plus an optional whitelist string
 * and tree list that decode as null when absent.
 */
package com.bilibili.lib.blconfig.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ABNode(
    @SerialName("n") val name: String,
    @SerialName("tree") private val tree: DecisionTree,
    @SerialName("wl") private val whitelist: String? = null,
    @SerialName("black_tree") private val blackTree: List<DecisionTree>? = null
)
