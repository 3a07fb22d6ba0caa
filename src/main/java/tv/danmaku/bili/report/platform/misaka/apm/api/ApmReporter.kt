/*
 * report builds an APM event from an id and a string map. It either posts the event on the calling
 * thread or queues the post on the background executor chosen by type. logEvent writes the event
 * to BLog through the transform the caller passes in.
 */
package tv.danmaku.bili.report.platform.misaka.apm.api

import app.common.BackgroundExecutor
import app.common.create
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.report.platform.misaka.apm.internal.http.post

/**
 * Apm事件上报器。
 *
 * @suppress
 */
object ApmReporter {
    @JvmField
    val APP_ID: Long = 100017
    @JvmField
    val PROTOCOL_VERSION = 4

    @JvmField
    val BACKUP_TAG = "misaka.backup"

    @JvmStatic
    @Deprecated(
        message = "请使用更新的方法，可以自动增加log.",
        replaceWith = ReplaceWith("{@link MisakaApm#report"))
    fun report(eventId: Long, map: Map<String, String>, sync: Boolean, type: Int) {
        if (sync) {
            postEvent(eventId, map)
        } else {
            BackgroundExecutor.execute(type, Runnable { postEvent(eventId, map) })
        }
    }

    /**
     * This default turns id 7 with a=1, b=2 into "7 [a=1, b=2]". Callers may replace it.
     */
    @JvmField
    var formatter: (Long, Map<String, String>) -> String = { id, data ->
        "$id ${data.toList().joinToString(prefix = "[", postfix = "]") { "${it.first}=${it.second}" }}"
    }

    @JvmStatic
    fun logEvent(eventId: Long, data: Map<String, String>, priority: Int, tag: String, transform: (Long, Map<String, String>) -> String) {
        BLog.log(priority, tag, transform(eventId, data))
    }

    private fun postEvent(eventId: Long, map: Map<String, String>) {
        val apmEvent = create(eventId, map)
        // create may return null, and then nothing is sent.
        if (apmEvent != null) {
            post(apmEvent)
        }
    }
}
