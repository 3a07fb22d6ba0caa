/*
 * Turns counts, durations and second-based Unix timestamps into short display strings. Counts are
 * grouped by size and shortened by truncating, never rounding. Durations are first rounded to
 * whole seconds and then shown as mm:ss or hh:mm:ss. Relative times are measured against the start
 * of the current year and the start of yesterday, both taken from the default Calendar on each
 * call.
 */
package com.bilibili.bbq.utils.misc

import com.bilibili.commons.time.FastDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

object CountFormatter {

  @JvmStatic
  fun formatCount(count: Int): String {
    return formatCount(count.toLong())
  }

  // 万级显示一位小数加w，千万级只显示整数w，亿级显示一位小数加亿
  @JvmStatic
  fun formatCount(count: Long?): String {
    return when {
      count == null -> "-"
      count == 0L -> "0"
      count in 1..9999 -> "$count"
      // Keeps one truncated decimal, so 12345 gives n=1, m=2 and "1.2w", while 10999 gives m=0 and
      // just "1w".
      count in 10000..9999999 -> {
        val n = count / 10000
        val m = count % 10000 / 1000
        when {
          m > 0 -> "$n.${m}w"
          else -> "${n}w"
        }
      }
      // Drops the decimal in this range, for example 12,345,678 becomes "1234w".
      count in 10000000..99999999 -> "${count / 10000}w"
      else -> {
        // Reached for values of 100,000,000 and above, for example 150,000,000 gives n=1, m=5 and
        // "1.5亿".
        val n = count / 100000000
        val m = count % 100000000 / 10000000
        when {
          m > 0 -> "$n.${m}亿"
          else -> "${n}亿"
        }
      }
    }
  }


  @JvmStatic
  fun formatMicros(duration: Long): String {
    // roundToLong rounds half up, so 1,500,000 micros becomes 2 seconds.
    val seconds = (duration.toDouble() / 1000.0 / 1000.0).roundToLong()
    return formatSeconds(seconds)
  }

  @JvmStatic
  fun formatMillis(duration: Long): String {
    val seconds = (duration.toDouble() / 1000.0).roundToLong()
    return formatSeconds(seconds)
  }

  @JvmStatic
  fun formatSeconds(duration: Long): String {
    // Hours are not wrapped at 24, for example 3725 gives h=1, m=2, s=5 and "01:02:05", and 90000
    // gives "25:00:00".
    val s = duration % 60
    val m = duration / 60 % 60
    val h = duration / 3600
    return when {
      h > 0 -> String.format("%02d:%02d:%02d", h, m, s)
      else -> String.format("%02d:%02d", m, s)
    }
  }

  // time为秒级时间戳
  @JvmStatic
  fun formatRelative(time: Long): String {
    val now = System.currentTimeMillis() / 1000
    val delta = now - time
    // Any time at or before midnight on January 1 of this year shows the full date, and all other
    // cases use the relative labels below.
    return if (time <= startOfYear()) {
      formatDate(Date(time * 1000), "yyyy年M月d日")
    } else {
      when {
        delta < 60 -> "刚刚"
        delta < 60 * 60 -> "${TimeUnit.SECONDS.toMinutes(delta)}分钟前"
        delta < 60 * 60 * 24 -> "${TimeUnit.SECONDS.toHours(delta)}小时前"
        // Covers times at least 24 hours old but after the start of yesterday; older times in this
        // year fall through to month and day.
        time > startOfYesterday() -> "昨天"
        else -> formatDate(Date(time * 1000), "M月d日")
      }
    }
  }

  private fun formatDate(date: Date, pattern: String, zone: TimeZone? = null, locale: Locale? = null): String {
    return FastDateFormat.getInstance(pattern, zone, locale).format(date)
  }


  /**
   * Day 0 of January is set first, then the day of year is set to its minimum to reach midnight on
   * January 1. The millisecond field keeps the current value, but the integer division by 1000
   * drops it.
   */
  private fun startOfYear(): Long {
    return Calendar.getInstance().apply {
      val year = get(Calendar.YEAR)
      set(year, 0, 0, 0, 0, 0)
      set(Calendar.DAY_OF_YEAR, getActualMinimum(Calendar.DAY_OF_YEAR))
    }.timeInMillis / 1000
  }

  /**
   * Midnight today in the default time zone, minus a fixed 86400 seconds.
   */
  private fun startOfYesterday(): Long {
    return Calendar.getInstance().apply {
      set(Calendar.HOUR_OF_DAY, 0)
      set(Calendar.SECOND, 0)
      set(Calendar.MINUTE, 0)
      set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000 - 24 * 60 * 60
  }
}
