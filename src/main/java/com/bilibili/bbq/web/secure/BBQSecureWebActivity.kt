/*
 * Web page that hosts captcha checks and receives the page's bridge calls through the shared
 * CaptchaCallbackHolder. onCreate registers this activity in the holder, and onDestroy clears it.
 * A Gee or image captcha result finishes the page with RESULT_OK and the parameters as extras. A
 * close request finishes the page without setting a result.
 */
package com.bilibili.bbq.web.secure

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.common.ForegroundTracker
import com.bilibili.bbq.web.BBQWebActivity
import com.bilibili.bbq.web.bili.WebProxy
import com.bilibili.bbq.web.secure.CaptchaJsBridge.CaptchaCallback
import com.bilibili.qing.R
import tv.danmaku.android.log.BLog

/** 安全中心activity
 */
class BBQSecureWebActivity : BBQWebActivity(), CaptchaCallback {

    companion object {
        private const val TAG = "BBQSecureWebActivity"
    }

    //图形验证时后端给的id
    private var callbackId: Int = 0

    /**
     * Exposes CaptchaJsBridge to the page under the "secure" namespace.
     */
    override fun createWebHelperBuilder(): WebProxy.WebProxyBuilder = super.createWebHelperBuilder()
            .addBridgeMethod("secure", CaptchaJsBridge::class.java)

    override fun verifyWithGeeCaptcha(param: MutableMap<String, String>) {
        BLog.dfmt(TAG, "verifyWithGeeCaptcha...param=%s", param)
        finishWithResult(param)
    }

    override fun verifyWithImageCaptcha(callbackId: Int, param: MutableMap<String, String>) {
        BLog.dfmt(TAG, "verifyWithImageCaptcha...callbackId=%s, param=%s", callbackId, param)
        // The id is only kept in the field, and the result intent is built from param alone.
        setCallbackId(callbackId)
        finishWithResult(param)
    }

    override fun closeCaptchaPage() {
        BLog.dfmt(TAG, "closeCaptchaPage")
        finish()
    }

    /**
     * 把非空参数放入intent返回并关闭页面
     */
    private fun finishWithResult(map: MutableMap<String, String>?) {
        val intent = Intent()
        map?.run {
            val bundle = Bundle()
            for (key in keys) {
                val value = get(key)
                if (!TextUtils.isEmpty(value)) {
                    bundle.putString(key, value)
                }
            }
            intent.putExtras(bundle)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CaptchaCallbackHolder.getInstance().setCallback(this)
    }

    /**
     * Each finish, whether from a result or a close, also removes this activity from
     * ForegroundTracker.
     */
    override fun finish() {
        super.finish()
        ForegroundTracker.removeActivity(this)
    }

    private fun setCallbackId(callbackId: Int) {
        this.callbackId = callbackId
    }

    override fun getLayoutResId() = R.layout.bbq_app_activity_secure_web

    /**
     * The holder has one slot, so a newer instance's onCreate replaces this one, and this
     * onDestroy clears the slot whichever activity it holds.
     */
    override fun onDestroy() {
        super.onDestroy()
        //清除回调监听
        CaptchaCallbackHolder.getInstance().setCallback(null)
    }
}
