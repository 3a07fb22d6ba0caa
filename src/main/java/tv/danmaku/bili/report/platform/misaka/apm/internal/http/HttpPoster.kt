/*
 * Serializes an ApmEvent and POSTs the bytes as an octet stream. It uses a lazily built OkHttp
 * client with 60-second connect, read and write timeouts and system DNS. The call blocks the
 * thread that calls post. Serialization and network exceptions are logged at verbose level and are
 * not thrown.
 */
package tv.danmaku.bili.report.platform.misaka.apm.internal.http

import app.common.ApmEvent
import app.common.ApmEventSerializer
import app.common.HttpClientProvider
import okhttp3.Dns
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import tv.danmaku.android.log.BLog
import java.util.concurrent.TimeUnit

/**
 * The client is built on the first post and then shared by every later call.
 */
private val sClient: OkHttpClient by lazy {
    HttpClientProvider.getBuilder()
            .connectTimeout(60000, TimeUnit.MILLISECONDS)
            .readTimeout(60000, TimeUnit.MILLISECONDS)
            .writeTimeout(60000, TimeUnit.MILLISECONDS)
            .dns(Dns.SYSTEM)
            .build()
}

fun post(apmEvent: ApmEvent) {
    val bytes: ByteArray
    try {
        bytes = ApmEventSerializer.serialize(apmEvent)
        postBytes(bytes)
    } catch (e: Exception) {
        BLog.v("misaka.apm.poster", e.message)
    }
}

private fun postBytes(bytes: ByteArray) {
    val media = MediaType.parse("application/octet-stream")
    val body = RequestBody.create(media, bytes)
    val request = Request.Builder().url("https://apm-collector.example/misaka/report").post(body).build()
    var response: Response? = null
    try {
        // execute blocks until a response arrives, or a timeout exception lands in the catch.
        response = sClient.newCall(request).execute()
        BLog.vfmt("misaka.apm.poster", "Post result %d.", response!!.code())
    } catch (e: Exception) {
        BLog.vfmt("misaka.apm.poster", "Post exception %s.", e.message)
    } finally {
        if (response != null) {
            response.close()
        }
    }
}
