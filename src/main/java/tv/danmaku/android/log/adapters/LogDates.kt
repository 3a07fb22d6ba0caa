package tv.danmaku.android.log.adapters

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val DAY_PATTERN = "yyyyMMdd"

/** The day of these millis as "yyyyMMdd", the date that names a log file. */
fun Long.formattedDate(): String = SimpleDateFormat(DAY_PATTERN, Locale.US).format(this)

/** Log files of one day are named "<day>-<process>...". */
fun dayPrefix(day: String): String = "$day-"

/** Accepts the log files of today and of the (days - 1) days before it. */
fun expiredFilter(days: Int): (File) -> Boolean {
    val calendar = Calendar.getInstance()
    val kept = (0 until maxOf(days, 1)).map {
        val day = dayPrefix(calendar.timeInMillis.formattedDate())
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        day
    }
    return { file -> kept.any { file.name.startsWith(it) } }
}
