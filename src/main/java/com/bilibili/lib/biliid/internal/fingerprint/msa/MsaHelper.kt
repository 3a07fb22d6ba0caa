/*
 * Gates, runs and records a lookup of four device identifiers through MdidSdkHelper, caching them
 * in the companion's fields and in EnvironmentManager. needInit first reuses cached ids, then
 * refuses if an earlier initApp or InitSdk run left an unfinished or failed marker, and otherwise
 * asks for a lookup only when the app version differs from the last checked one. onBeforeInitSdk
 * opens the marker that InitSdk later closes. InitSdk also requires MsaInit.initApp to have
 * succeeded.
 */
package com.bilibili.lib.biliid.internal.fingerprint.msa

import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.common.EnvironmentManager
import com.bilibili.lib.biliid.utils.AppSession
import com.bilibili.lib.biliid.utils.BiliIdPrefs
import com.bun.miitmdid.core.IIdentifierListener
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.supplier.IdSupplier

class MsaHelper {

    companion object {
        /**
         * Set by InitSdk's listener or restored from EnvironmentManager by needInit. An empty
         * value means no id is known yet.
         */
        @JvmStatic
        var oaid: String? = ""
        @JvmStatic
        var vaid: String? = ""
        @JvmStatic
        var aaid: String? = ""
        @JvmStatic
        var udid: String? = ""
        private var savedVersionCode: String? = ""
        /**
         * Holds the version comparison for the rest of the process. A version stored later in the
         * same process does not change needInit's answer.
         */
        private var NeedInitbyFirstTime: Boolean? = null

        @Suppress("unused")
        @JvmStatic
        fun uninitSdk() {
        }

        @JvmStatic
        fun onBeforeInitSdk(context: Context) {
            // The begin marker is written before the SDK runs. If the process dies before InitSdk
            // reaches endExecute, the marker stays behind and needInit stops later attempts.
            beginExecute(context, TAG_MSA_INITSDK)
            storeCurrentVersion(context)
        }

        @JvmStatic
        fun InitSdk(context: Context, cb: MsaCallback?) {
            try {
                if (!MsaInit.isIninted()) {
                    cb?.onInit(-1, "InitEntry failed")
                    return
                }
                val i = CallFromReflect(context, object : IIdentifierListener {
                    override fun OnSupport(isSupport: Boolean, _supplier: IdSupplier?) {
                        // A null supplier leaves the earlier ids in place, yet onSupport still
                        // reports them.
                        if (_supplier != null) {
                            udid = _supplier.udid
                            oaid = _supplier.oaid
                            vaid = _supplier.vaid
                            aaid = _supplier.aaid
                            EnvironmentManager.getInstance().putString("msa_udid", udid)
                            EnvironmentManager.getInstance().putString("msa_oaid", oaid)
                            EnvironmentManager.getInstance().putString("msa_vaid", vaid)
                            EnvironmentManager.getInstance().putString("msa_aaid", aaid)
                            _supplier.shutDown()
                        }
                        cb?.onSupport(isSupport, udid, oaid, vaid, aaid)
                    }
                })
                // The attempt is recorded as failed only when the SDK call threw an Error. Any
                // other return code counts as success.
                endExecute(context, TAG_MSA_INITSDK, i != -1)
                cb?.onInit(i, null)
            } catch (error: Error) {
                cb?.onInit(-1, error.message)
                error.printStackTrace()
            }
        }

        private fun CallFromReflect(cxt: Context, cb: IIdentifierListener): Int {
            return try {
                MdidSdkHelper.InitSdk(cxt, true, cb)
            } catch (error: Error) {
                error.printStackTrace()
                -1
            }
        }

        @JvmStatic
        fun needInit(context: Context): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
            if (!TextUtils.isEmpty(oaid)) return false
            oaid = EnvironmentManager.getInstance().getString("msa_oaid")
            if (!TextUtils.isEmpty(oaid)) {
                udid = EnvironmentManager.getInstance().getString("msa_udid")
                vaid = EnvironmentManager.getInstance().getString("msa_vaid")
                aaid = EnvironmentManager.getInstance().getString("msa_aaid")
                return false
            }
            // A stored value other than "true" means a step never finished or failed. Examples are
            // "beginExecute" left after a crash, or "false" after an Error.
            if (shitHappend(context)) return false
            if (NeedInitbyFirstTime != null) return NeedInitbyFirstTime!!
            val session = AppSession.instance!!
            val code = session.versionCode
            val cur = code.toString()
            // The saved version is read from preferences first and from EnvironmentManager second.
            // With versionCode 6200, a saved "6200" gives false, while a saved "6100" or none
            // gives true.
            if (TextUtils.isEmpty(savedVersionCode)) {
                savedVersionCode = BiliIdPrefs.getSharedPreferences(context).getString("msa_app_versin_checked", "")
            }
            if (TextUtils.isEmpty(savedVersionCode)) {
                savedVersionCode = EnvironmentManager.getInstance().getString("msa_app_versin_checked")
            }
            NeedInitbyFirstTime = cur != savedVersionCode
            return NeedInitbyFirstTime!!
        }

        private fun shitHappend(context: Context): Boolean {
            if (BiliIdPrefs.getSharedPreferences(context).getString(TAG_MSA_INITAPP, "true") != "true") return true
            if (BiliIdPrefs.getSharedPreferences(context).getString(TAG_MSA_INITSDK, "true") != "true") return true
            return false
        }
    }

}
