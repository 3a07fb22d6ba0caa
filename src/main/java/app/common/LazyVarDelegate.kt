package app.common

import kotlin.reflect.KProperty

/**
 * A var whose first value comes from [initializer] on the first read, unless it was set before;
 * reads and writes hold [lock].
 */
open class LazyVarDelegate<T>(private var initializer: (() -> T)?) {
    private val lock = Any()
    private var initialized = false
    private var value: T? = null

    fun lock(): Any = lock

    @Suppress("UNCHECKED_CAST")
    open operator fun getValue(thisRef: Any?, property: KProperty<*>): T = synchronized(lock) {
        if (!initialized) {
            value = initializer!!.invoke()
            initialized = true
            initializer = null
        }
        value as T
    }

    open operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = synchronized(lock) {
        this.value = value
        initialized = true
        initializer = null
    }
}
