/*
 * Requests the phone permission once, then the storage permission, and does so no sooner than two
 * days after the last storage request ended. doShow checks the stored time, posts a sticky
 * IntPair(1, 128) and pauses AppStartDetector, then chains the requests on the UI thread. The
 * storage continuation records the time, dismisses the step, posts IntPair(2, 128) and resumes the
 * detector, so the pause is undone only when the storage task completes.
 */
package app.common

import bolts.Task
import com.bilibili.base.AppContext
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper
import org.greenrobot.eventbus.EventBus

class ImeiPermissionStep(activity: BaseActivity) :
    ActivityDialogBase(activity, 1) {

    init {
        setIdentity("requestPermissionIdentity")
    }

    override fun doShow() {
        val context = AppContext.getAppContext()
        val sp = PreferenceHelper.getPreferences(context)
        var lastTime = sp.getLong("pref_permission_external_key", 0L)
        // Math.abs counts a clock set backwards as elapsed time too: last=1000 and now=400 give
        // 600. A missing key reads 0, so on a first run the duration is the whole epoch time and
        // the check passes.
        val duration = Math.abs(System.currentTimeMillis() - lastTime)
        // 两天后再申请存储权限
        if (duration <= 172800000L) {
            dismiss()
            return
        }
        // 通知权限弹窗开始显示
        EventBus.getDefault().postSticky(IntPair(1, 128))
        AppStartDetector.getInstance().pause()
        val imeiPermission = "pref_permission_imei_key"
        val hasShow = sp.getBoolean(imeiPermission, false)
        // Once the phone request has been made, later runs go straight to the storage request.
        if (hasShow) {
            requestExternalPermission()
        } else {
            requestImeiPermission()
        }
    }

    private fun requestImeiPermission() {
        PermissionUtils2.requestPhone(activity as BaseActivity)
                .continueWith({ task ->
                    val context = AppContext.getAppContext()
                    // The flag is set whatever the request's outcome, because continueWith runs on
                    // success, failure or cancellation.
                    PreferenceHelper.getPreferences(context).edit().putBoolean("pref_permission_imei_key", true).apply()

                    requestExternalPermission()
                    null
                }, Task.UI_THREAD_EXECUTOR)
    }

    private fun requestExternalPermission() {
        PermissionUtils2.requestStorage(activity as BaseActivity).continueWith({ task ->
            val context = AppContext.getAppContext()
            // Storing the time here rather than in doShow starts the two-day window only after the
            // storage request finishes.
            PreferenceHelper.getPreferences(context).edit().putLong("pref_permission_external_key", System.currentTimeMillis()).apply()
            TrackReporter.onStoragePermissionResult()
            dismiss()
            // 通知权限弹窗已结束
            EventBus.getDefault().postSticky(IntPair(2, 128))
            AppStartDetector.getInstance().resume()
            null
        }, Task.UI_THREAD_EXECUTOR)
    }

}
