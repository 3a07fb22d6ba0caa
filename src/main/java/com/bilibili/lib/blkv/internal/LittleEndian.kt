/*
 * Reads little-endian integers straight out of a byte array at index i, lowest byte first. There
 * is no bounds check beyond the array's own.
 */
package com.bilibili.lib.blkv.internal

@Suppress("NOTHING_TO_INLINE")
internal inline fun ByteArray.readLong(i: Int): Long =
    (this[i].toLong() and 0xffL) or
        ((this[i + 1].toLong() and 0xffL) shl 8) or
        ((this[i + 2].toLong() and 0xffL) shl 16) or
        ((this[i + 3].toLong() and 0xffL) shl 24) or
        ((this[i + 4].toLong() and 0xffL) shl 32) or
        ((this[i + 5].toLong() and 0xffL) shl 40) or
        ((this[i + 6].toLong() and 0xffL) shl 48) or
        ((this[i + 7].toLong() and 0xffL) shl 56)

/**
 * Each byte is masked with 0xff before shifting, so a negative byte adds no sign bits. For
 * example, bytes 01 02 00 00 at i give 513, and FF FF FF FF give -1.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun ByteArray.readInt(i: Int): Int =
    (this[i].toInt() and 0xff) or
        ((this[i + 1].toInt() and 0xff) shl 8) or
        ((this[i + 2].toInt() and 0xff) shl 16) or
        ((this[i + 3].toInt() and 0xff) shl 24)

@Suppress("NOTHING_TO_INLINE")
internal inline fun ByteArray.readShort(i: Int): Short =
    ((this[i].toInt() and 0xff) or ((this[i + 1].toInt() and 0xff) shl 8)).toShort()
