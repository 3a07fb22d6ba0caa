/*
 * Wraps memory mapping, unmapping and file preallocation, using android.system.Os from Lollipop on
 * and NativeBridge on older releases. Errno failures from the Os calls are rethrown as
 * IOException, so callers handle one exception type, while other exceptions pass through
 * unchanged. Offsets and lengths are Ints, widened to Long for the Os calls.
 */
package com.bilibili.lib.blkv.internal

import android.os.Build
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants

import java.io.FileDescriptor
import java.io.IOException

/**
 * Returns the mapped address. The 0 hint lets the kernel choose where to map, and readOnly selects
 * read-only or read-write protection.
 */
@Throws(IOException::class)
internal fun mapFile(fd: FileDescriptor, offset: Int, length: Int, readOnly: Boolean, shared: Boolean): Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    try {
        Os.mmap(
            0L,
            length.toLong(),
            if (readOnly) OsConstants.PROT_READ else OsConstants.PROT_READ or OsConstants.PROT_WRITE,
            if (shared) OsConstants.MAP_SHARED else OsConstants.MAP_PRIVATE,
            fd,
            offset.toLong()
        )
    } catch (e: Exception) {
        if (e is ErrnoException) {
            throw IOException(e)
        } else throw e
    }
} else NativeBridge.mmap(fd, offset, length, readOnly, shared)


@Throws(IOException::class)
internal fun unmapFile(address: Long, length: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    try {
        // A zero address is skipped on this path, so unmapping something never mapped does
        // nothing.
        if (address != 0L) Os.munmap(address, length.toLong())
    } catch (e: Exception) {
        if (e is ErrnoException) {
            throw IOException(e)
        } else throw e
    }
} else NativeBridge.munmap(address, length)

@Throws(IOException::class)
internal fun fallocate(fd: FileDescriptor, offset: Int, length: Int, preferOs: Boolean) {
    // With preferOs false, the native call is used even on Lollipop and later.
    if (preferOs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Os.posix_fallocate(fd, offset.toLong(), length.toLong())
            } catch (e: Exception) {
                if (e is ErrnoException) {
                    throw IOException(e)
                } else throw e
            }
        } else NativeBridge.posix_fallocate(fd, offset, length)
    } else {
        NativeBridge.posix_fallocate(fd, offset, length)
    }
}
