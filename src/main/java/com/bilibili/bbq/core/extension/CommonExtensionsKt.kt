package com.bilibili.bbq.core.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope

inline val Any.TAG: String
    get() = javaClass.simpleName

inline fun <T> List<T>.replace(newT: T, block: (T) -> Boolean): List<T> {
    // Every element matching block is replaced by newT, not just the first, and the result is a
    // new list of the same size.
    return mapTo(ArrayList(size)) { t -> if (block(t)) newT else t }
}

fun <T> LifecycleOwner.schedule(block: suspend () -> T): LiveData<Result<T>> {
    return lifecycleScope.schedule(block)
}

inline fun <T> T.identity(): T = this
inline fun isNull(v: Any?) = v == null
inline fun isNotNull(v: Any?) = v != null
