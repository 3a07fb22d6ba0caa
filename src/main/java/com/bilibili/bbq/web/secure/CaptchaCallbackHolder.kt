/*
 * A single process-wide slot that passes each captcha call to the callback set last. While the
 * slot is null, calls are dropped without notice.
 */
package com.bilibili.bbq.web.secure

import com.bilibili.bbq.web.secure.CaptchaJsBridge.CaptchaCallback

class CaptchaCallbackHolder: CaptchaCallback {

    private var callback: CaptchaCallback? = null

    companion object {
        private val INSTANCE = CaptchaCallbackHolder()

        fun getInstance(): CaptchaCallbackHolder {
            return INSTANCE
        }
    }

    fun setCallback(cb: CaptchaCallback?) {
        this.callback = cb
    }

    override fun verifyWithGeeCaptcha(param: MutableMap<String, String>) {
        callback?.verifyWithGeeCaptcha(param)
    }

    override fun verifyWithImageCaptcha(callbackId: Int, param: MutableMap<String, String>) {
        callback?.verifyWithImageCaptcha(callbackId, param)
    }

    override fun closeCaptchaPage() {
        callback?.closeCaptchaPage()
    }
}
