/*
 * Stores true under pref_user_service_key when the user acknowledges the privacy dialog, through
 * one shared stateless instance.
 */
package app.common

import com.bilibili.base.AppContext
import android.content.DialogInterface
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper

class PrivacyAgreeClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val context = AppContext.getAppContext()
        PreferenceHelper.getPreferences(context).edit().putBoolean("pref_user_service_key", true).apply()
    }

    companion object {
        val instance = PrivacyAgreeClickListener()
    }
}
