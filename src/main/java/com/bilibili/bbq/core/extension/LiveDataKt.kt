/*
 * Helpers that connect coroutines to LiveData. schedule produces a Result, and then attaches a
 * callback that runs for every success.
 */
package com.bilibili.bbq.core.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [block] on the IO dispatcher and posts its outcome to the returned [LiveData]
 * if the scope is still active.
 */
fun <T> CoroutineScope.schedule(block: suspend () -> T): LiveData<Result<T>> = MutableLiveData<Result<T>>().also { liveData ->
    launch(Dispatchers.Main) {
        var result: Result<T>? = null
        try {
            withContext(Dispatchers.IO) {
                result = Result.success(block())
            }
        } catch (e: Throwable) {
            // This also catches cancellation. A cancelled scope fails the isActive check, so
            // nothing is posted.
            result = Result.failure(e)
        } finally {
            if (isActive) {
                liveData.postValue(result)
            }
        }
    }
}

fun <T> LiveData<Result<T>>.then(onSuccess: (T) -> Unit): LiveData<Result<T>> {
    // Registers the observer without a lifecycle owner. Failed results never reach onSuccess.
    observeForever {
        if (it.isSuccess) {
            // When T is nullable, this cast lets a null success value through.
            @Suppress("UNCHECKED_CAST")
            onSuccess(it.getOrNull() as T)
        }
    }
    return this
}
