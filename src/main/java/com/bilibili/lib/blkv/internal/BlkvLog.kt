/*
 * Supplies one shared log writer, tagged "BLKV", for this package's internal code.
 */
package com.bilibili.lib.blkv.internal

import com.bilibili.lib.foundation.log.LogWriter
import com.bilibili.lib.foundation.log.Logs

internal val logger: LogWriter = Logs.forTag("BLKV")
