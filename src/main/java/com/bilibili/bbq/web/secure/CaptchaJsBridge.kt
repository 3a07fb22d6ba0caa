/*
 * Methods called by JavaScript from the web page. Each one copies the JSON fields into a string
 * map and posts a Runnable to the UI thread through caller. The Runnable passes the call to
 * CaptchaCallbackHolder. Every method returns null to the page.
 */
package com.bilibili.bbq.web.secure

import android.webkit.JavascriptInterface
import com.alibaba.fastjson.JSONObject
import com.bilibili.bbq.web.bili.DefaultCallbackJsbModule

class CaptchaJsBridge: DefaultCallbackJsbModule() {

    /**
     * H5调用native传递极验captcha参数
     */
    @JavascriptInterface
    fun captcha(data: JSONObject?): JSONObject? {
        // A null payload, or a caller with no context, ends the call with no effect. The context
        // itself is not used afterwards.
        data?: return null
        val context = caller?.createContext() ?: return null
        // callbackId is removed so it does not reach the result parameters.
        data.remove("callbackId")
        val params = HashMap<String, String>()
        data.keys.forEach {
            // Null values become "", and the activity then drops them as empty.
            val value = data.getString(it) ?: ""
            params[it] = value
        }
        caller.runOnUi(VerifyTask(params))
        return null
    }

    private class VerifyTask(val map: HashMap<String, String>) : Runnable {
        override fun run() {
            CaptchaCallbackHolder.getInstance().verifyWithGeeCaptcha(map)
        }
    }

    /**
     * H5调用native传递图形验证码参数
     */
    @JavascriptInterface
    fun imageCaptcha(data: JSONObject?): JSONObject? {
        data?: return null
        val context = caller?.createContext() ?: return null
        // With fastjson, getIntValue returns 0 when the key is missing.
        val callbackId = data.getIntValue("callbackId")//后台给的后序需要前端回传的id
        data.remove("callbackId")
        val params = HashMap<String, String>()
        data.keys.forEach {
            val value = data.getString(it) ?: ""
            params[it] = value
        }
        caller.runOnUi(ImageVerifyTask(callbackId, params))
        return null
    }

    private class ImageVerifyTask(val callbackId: Int, val map: HashMap<String, String>) : Runnable {
        override fun run() {
            CaptchaCallbackHolder.getInstance().verifyWithImageCaptcha(callbackId, map)
        }
    }

    /**
     * H5调用native关闭验证码页面
     */
    @JavascriptInterface
    fun closeCaptcha(data: JSONObject?): JSONObject? {
        // A non-null payload is still required here, even though its content is ignored.
        data?: return null
        val context = caller?.createContext() ?: return null
        caller.runOnUi(CloseTask)
        return null
    }

    private object CloseTask : Runnable {
        override fun run() {
            CaptchaCallbackHolder.getInstance().closeCaptchaPage()
        }
    }

    /**
     * Implemented by both the activity and the holder, so bridge tasks can call the holder and the
     * holder can forward to the activity.
     */
    interface CaptchaCallback {
        fun verifyWithImageCaptcha(callbackId: Int, map: MutableMap<String, String>)
        fun verifyWithGeeCaptcha(map: MutableMap<String, String>)
        fun closeCaptchaPage()
    }
}
