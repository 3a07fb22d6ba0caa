/*
 * Loads the SDK's entry point once per process and records the outcome; MsaHelper.InitSdk checks
 * it before doing any work.
 */
package com.bilibili.lib.biliid.internal.fingerprint.msa

import android.content.Context
import com.bun.miitmdid.core.JLibrary

class MsaInit {
    companion object {
        private var jlibLoaded = false

        @JvmStatic
        fun initApp(context: Context) {
            if (!jlibLoaded) {
                beginExecute(context, TAG_MSA_INITAPP)
                try {
                    JLibrary.InitEntry(context)
                    // The flag is set only on success, so after a caught Error a later call tries
                    // again under fresh markers.
                    jlibLoaded = true
                    endExecute(context, TAG_MSA_INITAPP, true)
                } catch (e: Error) {
                    e.printStackTrace()
                    endExecute(context, TAG_MSA_INITAPP, false)
                }
            }
        }

        @JvmStatic
        fun isIninted() = jlibLoaded
    }
}
