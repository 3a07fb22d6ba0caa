/*
 * Declares how a batch of key-to-LazyValue changes is committed: either blocking with a Boolean
 * result, or on a given Executor with a callback that receives a key list.
 */
package com.bilibili.lib.blkv.internal

import app.common.CommitterBase
import com.bilibili.lib.blkv.internal.kv.LazyValue

import java.util.concurrent.Executor

internal interface KvCommitter : CommitterBase {

    fun commit(sync: Boolean, changes: Map<String, LazyValue>, keys: ArrayList<String>): Boolean

    fun commitAsync(
        sync: Boolean,
        changes: Map<String, LazyValue>,
        executor: Executor,
        callback: (ArrayList<String>) -> Unit
    )
}
