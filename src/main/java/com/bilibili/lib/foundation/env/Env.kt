/*
 * Defines two environments, each with a label that names its own subdirectory under the app's
 * files, cache and private "foundation" directories.
 */
package com.bilibili.lib.foundation.env

import android.content.Context.MODE_PRIVATE
import com.bilibili.lib.foundation.Foundation
import java.io.File

enum class Env(val label: String) {
    PROD("prod"),
    TEST("test"),
    ;

    private val extras: MutableMap<String, Any> = HashMap()

    /**
     * PUBLICATION lets racing threads each build the File, but only the first result is kept, so
     * each path is resolved once on first access.
     */
    private val filesDir: File by lazy(LazyThreadSafetyMode.PUBLICATION) {
        File(Foundation.instance().app.filesDir, "foundation${File.separator}$label")
    }

    private val cacheDir: File by lazy(LazyThreadSafetyMode.PUBLICATION) {
        File(Foundation.instance().app.cacheDir, "foundation${File.separator}$label")
    }

    private val foundationDir: File by lazy(LazyThreadSafetyMode.PUBLICATION) {
        Foundation.instance().app.getDir("foundation", MODE_PRIVATE)
                .let { File(it, label) }
    }

    companion object
}
