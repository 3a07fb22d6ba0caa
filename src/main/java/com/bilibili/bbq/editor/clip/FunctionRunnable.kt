package com.bilibili.bbq.editor.clip

// Adapts a Kotlin function to a Runnable
internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
    /**
     * Each run() calls the wrapped function again, and any exception reaches the caller.
     */
    override fun run() = invokeFunction()

    private fun invokeFunction() {
        function()
    }
}
