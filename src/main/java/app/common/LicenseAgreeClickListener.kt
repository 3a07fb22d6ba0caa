/*
 * On the agree click, stores the accepted license version under pref_update_user_service_key in
 * the preferences from PreferenceHelper.
 */
package app.common

import com.bilibili.base.AppContext
import android.content.DialogInterface
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper

class LicenseAgreeClickListener(private val version: String) : DialogInterface.OnClickListener{

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val context = AppContext.getAppContext()
        val sp = PreferenceHelper.getPreferences(context)
        sp.edit().putString("pref_update_user_service_key", version).apply()
    }
}
