package com.bilibili.lib.foundation

import android.app.Application

/** Names of this process and of the app's main process (the package name, without a ":suffix"). */
class ProcessInfoHolder private constructor() {

    fun currentProcessName(): String = Application.getProcessName()

    fun mainProcessName(): String = currentProcessName().substringBefore(':')

    companion object {
        private val INSTANCE = ProcessInfoHolder()

        @JvmStatic
        fun get(): ProcessInfoHolder = INSTANCE
    }
}
