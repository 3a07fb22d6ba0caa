/*
 * Holds a stored value either already decoded or as raw encoded bytes. The bytes are decoded
 * through readValue on first access and then dropped.
 */
package com.bilibili.lib.blkv.internal.kv

import app.common.wrap
import com.bilibili.lib.blkv.internal.logger

internal class LazyValue(
    private var _value: Any? = null,
    private var bytes: ByteArray? = null
) {

    companion object {

        fun of(value: Any?): LazyValue {
            return LazyValue(value, null)
        }
    }

    fun getValue(): Any? {
        bytes?.run {
            try {
                _value = wrap().readValue()
            } catch (e: Exception) {
                logger.log(e) { "readValue failed: ${this.contentToString()}" }
            } finally {
                // Clearing the bytes even on failure means a bad encoding is logged once and not
                // retried. The value then stays whatever it held before, null by default.
                bytes = null
            }
        }
        return _value
    }

    /**
     * Equality goes through getValue, so a lazily decoded value equals one built with of for the
     * same value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as LazyValue
        return getValue() == other.getValue()
    }

    override fun hashCode(): Int {
        return getValue().hashCode()
    }

    override fun toString(): String {
        return "LazyValue(value=${getValue()})"
    }
}
