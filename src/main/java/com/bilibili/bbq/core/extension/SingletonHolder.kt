/*
 * Lazily creates one instance from a creator function with double-checked locking; the argument of
 * the first call decides the instance, and later arguments are ignored.
 */
package com.bilibili.bbq.core.extension

/**
 * 创建双重锁单例类
 */
open class SingletonHolder<out T : Any, in A>(creator: ((A) -> T)) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    /**
     * 获取单例
     */
    fun getInstance(arg: A): T {
        // 当instance不为null时，通过volatile实现不用再同步
        return instance ?: synchronized(this) {
            val i = instance

            if (i != null) {
                i
            } else {
                // Instance is set before creator is cleared, both inside the lock, so a later
                // caller never reaches the !! with a null creator.
                val created = creator!!(arg).also { instance = it }
                creator = null
                created
            }
        }
    }
}
