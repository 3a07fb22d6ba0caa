/*
 * Decodes tagged values from a ByteReader: readValue reads a var-int tag and dispatches to a typed
 * reader. Arrays, sets and maps carry a var-int count followed by their elements. Object arrays,
 * sets and maps call readValue for each element, so containers nest to any depth and each element
 * carries its own tag. A negative count or an unknown tag throws IllegalArgumentException, leaving
 * the reader partway through its input.
 */
package com.bilibili.lib.blkv.internal.kv

import app.common.ByteReader
import app.common.ae
import app.common.af

// Decodes one value, selected by its leading var-int tag.
internal fun ByteReader.readValue(): Any? {
    // Tag 1 stands for null, and every tag not listed here is rejected.
    return when (val tag = readVarInt()) {
        1 -> null
        32 -> readString()
        18 -> readBoolean()
        16 -> readInt()
        20 -> readLong()
        28 -> readDouble()
        33 -> readStringArray()
        64 -> readObjectArray()
        17 -> readIntArray()
        21 -> readLongArray()
        29 -> readDoubleArray()
        65 -> readSet()
        66 -> readMap()
        24 -> readByte()
        25 -> readByteArray()
        22 -> readFloat()
        26 -> readShort()
        23 -> readFloatArray()
        27 -> readShortArray()
        30 -> readChar()
        else -> throw IllegalArgumentException("Unsupported tag: $tag")
    }
}

// Base-128 var-int, low groups first, at most five bytes.
internal fun ByteReader.readVarInt(): Int {
    var v = readByte().toInt()
    if (v and 0x80 == 0) return v
    v = v and 0x7f
    // Shifts of 7, 14, 21 and 28 read at most four more bytes. For example, bytes AC 02 give 44
    // from the first byte, then 2 shl 7 = 256, so the result is 300.
    for (i in 7 until 32 step 7) {
        val b = readByte().toInt()
        v = v or (b and 0x7f shl i)
        if (b and 0x80 == 0) return v
    }
    throw IllegalArgumentException("malformed variant int")
}

internal fun ByteReader.readByteArray(): ByteArray {
    val n = readVarInt()
    // A count whose fifth var-int byte sets the top bit comes back negative, and this check
    // rejects it before any allocation.
    require(n >= 0)
    val bytes = ByteArray(n)
    read(bytes)
    return bytes
}

internal fun ByteReader.readShortArray(): ShortArray {
    val n = readVarInt()
    require(n >= 0)
    return ShortArray(n) {
        readShort()
    }
}

internal fun ByteReader.readIntArray(): IntArray {
    val n = readVarInt()
    require(n >= 0)
    return IntArray(n) {
        readInt()
    }
}

internal fun ByteReader.readLongArray(): LongArray {
    val n = readVarInt()
    require(n >= 0)
    return LongArray(n) {
        readLong()
    }
}

internal fun ByteReader.readFloatArray(): FloatArray {
    val n = readVarInt()
    require(n >= 0)
    return FloatArray(n) {
        readFloat()
    }
}

internal fun ByteReader.readDoubleArray(): DoubleArray {
    val n = readVarInt()
    require(n >= 0)
    return DoubleArray(n) {
        readDouble()
    }
}

internal fun ByteReader.readChar(): Char =
    readShort().toChar()

internal fun ByteReader.readString(): String =
    String(readByteArray(), Charsets.UTF_8)

internal fun ByteReader.readStringArray(): Array<String?> {
    val n = readVarInt()
    require(n >= 0)
    return Array(n) {
        readString()
    }
}

internal fun ByteReader.readObjectArray(): Array<Any?> {
    val n = readVarInt()
    require(n >= 0)
    return Array(n) {
        readValue()
    }
}

internal fun ByteReader.readSet(): Set<*> {
    val n = readVarInt()
    require(n >= 0)
    return af<Any?>(n).apply {
        for (i in 0 until n) {
            add(readValue())
        }
    }
}

internal fun ByteReader.readMap(): Map<*, *> {
    val n = readVarInt()
    require(n >= 0)
    return ae<Any?, Any?>(n).apply {
        for (i in 0 until n) {
            // The key is read before its value, because arguments are evaluated left to right.
            put(readValue(), readValue())
        }
    }
}
