/*
 * Returns the Application's package name, else ActivityThread's name, else an empty string.
 */
package com.bilibili.base

import android.app.ActivityThread

/**
 * 获取当前应用的包名
 */
fun AppContext.getPackageName(): String {
  return getApplication()?.packageName ?: blockOnMainThread {
    ActivityThread.currentPackageName() ?: ""
  }
}
