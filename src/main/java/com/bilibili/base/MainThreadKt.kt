/*
 * Runs code on the main thread through AppContext.mainHandler: runOnMainThread runs inline or
 * posts without waiting, while blockOnMainThread runs inline or posts a FutureTask and blocks the
 * caller until it returns.
 */
@file:JvmName("MainThreadKt")

package com.bilibili.base

import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

/**
 * 运行在主线程
 *
 * @param action 要执行的操作（就是一个普通的 Runnable 接口）
 */
fun runOnMainThread(action: Runnable) {
  if (isMainThread()) {
    action.run()
  } else {
    AppContext.mainHandler.post(action)
  }
}

/**
 * 在主线程上执行一个函数，并等待函数执行完成
 */
fun <T> blockOnMainThread(block: () -> T): T {
  if (isMainThread()) {
    // 本就运行在主线程上了，直接运行
    return block.invoke()
  } else {
    val future = FutureTask(Callable { block.invoke() })
    AppContext.mainHandler.post(future)
    try {
      return future.get()
    } catch (e: ExecutionException) {
      // Rethrows the block's own exception rather than the wrapper; an interrupt becomes an
      // IllegalStateException.
      throw e.cause ?: e
    } catch (e: InterruptedException) {
      throw IllegalStateException(e)
    }
  }
}

/**
 * Returns whether the current thread is the main thread.
 */
fun isMainThread(): Boolean{
  return Looper.getMainLooper() == Looper.myLooper()
}
