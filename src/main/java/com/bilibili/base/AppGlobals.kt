package com.bilibili.base

import java.util.concurrent.ConcurrentHashMap

/** The named objects that AppContext keeps for the whole process. */
internal class AppGlobals {
  private val values = ConcurrentHashMap<String, Any>()

  fun has(key: String) = values.containsKey(key)

  fun get(key: String): Any? = values[key]

  fun put(key: String, value: Any) {
    values[key] = value
  }

  fun reset() = values.clear()
}
