package app.common

import bolts.Task
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper
import org.greenrobot.eventbus.EventBus

/**
 * Asks for phone permission once, then for storage permission, no more than once in any 48 hours.
 */
class ImeiPermissionStep(activity: PermissionActivity) :
    ActivityDialogBase(activity, 1) {

    init {
        watch("requestPermissionIdentity")
    }

    override fun doShow() {
        val context = AppContext.getAppContext()
        val sp = PreferenceHelper.getPreferences(context)
        var lastTime = sp.getLong("pref_permission_external_key", 0L)
        // Math.abs means a stored time later than now is measured the same way as an earlier one.
        val duration = Math.abs(System.currentTimeMillis() - lastTime)
        // 两天后再申请存储权限
        if (duration <= 172800000L) {
            dismiss()
            return
        }
        // 通知权限弹窗开始显示
        EventBus.getDefault().postSticky(StickyEvent(1, 128))
        TrackManager.getInstance().pause()
        val imeiPermission = "pref_permission_imei_key"
        val hasShow = sp.getBoolean(imeiPermission, false)
        // Phone permission is requested only on the first pass. Later passes go straight to
        // storage.
        if (hasShow) {
            requestExternalPermission()
        } else {
            requestImeiPermission()
        }
    }

    private fun requestImeiPermission() {
        PermissionRequester.requestPhone(activity as PermissionActivity)
                .a({ task ->
                    val context = AppContext.getAppContext()
                    // The flag is set whatever the result, so a denial is not asked again.
                    PreferenceHelper.getPreferences(context).edit().putBoolean("pref_permission_imei_key", true).apply()

                    requestExternalPermission()
                    null
                }, Task.b)
    }

    private fun requestExternalPermission() {
        PermissionRequester.requestStorage(activity as PermissionActivity).a({ task ->
            val context = AppContext.getAppContext()
            // Written after every storage result, starting the 48-hour wait. The end event and
            // resume below undo the start event and pause from doShow.
            PreferenceHelper.getPreferences(context).edit().putLong("pref_permission_external_key", System.currentTimeMillis()).apply()
            TrackReporter.onStoragePermissionResult()
            dismiss()
            // 通知权限弹窗已结束
            EventBus.getDefault().postSticky(StickyEvent(2, 128))
            TrackManager.getInstance().resume()
            null
        }, Task.b)
    }

}
