package tv.danmaku.android.log.internal

/** The short process name that names the log files of this process. */
fun processName(): String = ProcessNameProvider()
