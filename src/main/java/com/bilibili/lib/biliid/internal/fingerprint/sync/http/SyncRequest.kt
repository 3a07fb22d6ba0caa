package com.bilibili.lib.biliid.internal.fingerprint.sync.http

import app.common.HttpClientProvider
import com.alibaba.fastjson.JSON
import okhttp3.FormBody
import okhttp3.Request
import tv.danmaku.android.log.BLog

/**
 * Posts the encrypted device info (the RSA-wrapped AES key and the data) to the fingerprint sync
 * endpoint; the answer's data.buvid is the server's fingerprint. Runs on the caller's thread; cb
 * gets "" when the request or the answer fails.
 */
internal object SyncRequest {
    private const val URL = "https://api.example/x/fingerprint/sync"

    fun send(appKey: String, key: String, data: String, cb: (String) -> Unit) {
        val body = FormBody.Builder().add("appkey", appKey).add("key", key).add("data", data).build()
        val buvid = try {
            HttpClientProvider.getClient().newCall(Request.Builder().url(URL).post(body).build()).execute().use { response ->
                val json = JSON.parseObject(response.body()?.string())
                if (response.isSuccessful && json != null && json.getIntValue("code") == 0) {
                    json.getJSONObject("data")?.getString("buvid") ?: ""
                } else {
                    BLog.w("biliid.sync", "Fingerprint sync refused: ${json?.getString("message")}")
                    ""
                }
            }
        } catch (e: Exception) {
            BLog.e("biliid.sync", e.message)
            ""
        }
        cb(buvid)
    }
}
