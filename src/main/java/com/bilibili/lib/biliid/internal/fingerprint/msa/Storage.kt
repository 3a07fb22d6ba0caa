/*
 * Defines the marker keys and helpers that persist the checked app version and the begin or end
 * state of each SDK step.
 */
package com.bilibili.lib.biliid.internal.fingerprint.msa

import android.content.Context
import app.common.EnvironmentManager
import com.bilibili.lib.biliid.utils.AppSession
import com.bilibili.lib.biliid.utils.BiliIdPrefs

val TAG_MSA_INITAPP = "initApp"
val TAG_MSA_INITSDK = "InitSdk"

fun storeCurrentVersion(context: Context) {
    val session = AppSession.instance!!
    val code = session.versionCode
    val cur = code.toString()
    EnvironmentManager.getInstance().putString("msa_app_versin_checked", cur)
    BiliIdPrefs.getSharedPreferences(context).edit().putString("msa_app_versin_checked", cur).commit()
}

fun beginExecute(context: Context, tag: String) {
    // commit writes synchronously, so the marker is on disk before the SDK step that might end the
    // process.
    BiliIdPrefs.getSharedPreferences(context).edit().putString(tag, "beginExecute").commit()
}

fun endExecute(context: Context, tag: String, success: Boolean) {
    // Replaces the begin marker with "true" or "false".
    BiliIdPrefs.getSharedPreferences(context).edit().putString(tag, success.toString()).commit()
}
