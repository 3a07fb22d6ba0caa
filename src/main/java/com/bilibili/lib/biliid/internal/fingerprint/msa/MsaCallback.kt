/*
 * Receives the result of SDK initialisation and the device identifiers it reports.
 */
package com.bilibili.lib.biliid.internal.fingerprint.msa

interface MsaCallback {
    fun onInit(code: Int, msg: String?)

    fun onSupport(isSupport: Boolean, udid: String?, oaid: String?, vaid: String?, aaid: String?)
}
