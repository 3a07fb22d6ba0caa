package app.common

import com.alibaba.fastjson.JSONObject

/** The body posted for an APM event: UTF-8 JSON with the app's key and channel. */
object ApmEventSerializer {

    @JvmStatic
    fun serialize(event: ApmEvent): ByteArray {
        val json = JSONObject()
        json["app_key"] = ConfigHolder.appKey
        json["channel"] = ConfigHolder.appChannel
        json["event_id"] = event.eventId
        json["extension"] = JSONObject(HashMap<String, Any>(event.extension))
        return json.toJSONString().toByteArray(Charsets.UTF_8)
    }
}
