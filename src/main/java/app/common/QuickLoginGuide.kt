/*
 * A queued dialog step that offers one-tap login. show stops early if an access token exists or
 * the quick login flag is already set. Otherwise it posts a sticky IntPair(1, 0), pauses the
 * dialog queue and asks PhoneAuthHelper for phone info. A non-empty phone sets the flag and routes
 * to the login page with caseId as abtest, while an empty one only dismisses. Every dismiss posts
 * IntPair(2, 0) and resumes the queue.
 */
package app.common

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.bilibili.base.AppContext
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.account.sso.PhoneAuthHelper
import com.bilibili.lib.router.Router
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper
import org.greenrobot.eventbus.EventBus

/**
 * 轻量级一键登录的引导弹窗。
 */
class QuickLoginGuide(activity: Activity, private val caseId: Long) :
    ActivityDialogBase(activity, 7) {

    init {
        setIdentity("QuickLoginIdentity")
    }

    override fun show() {
        val service = AccountService.getInstance()
        if (!TextUtils.isEmpty(service.getAccessToken())) {
            dismiss()
            return
        }

        val app = AppContext.getApplication()
        val pref = PreferenceHelper.getPreferences(app)
        // Once the flag is set, later show calls end here.
        if (pref.getBoolean(QUICK_KEY, false)) {
            dismiss()
            return
        }

        EventBus.getDefault().postSticky(IntPair(1, 0))
        DialogQueue.getInstance().pause()

        requestPhoneInfo()

    }

    private fun requestPhoneInfo() {
        PhoneAuthHelper.fetchPhoneInfo(activity, object : PhoneAuthHelper.PhoneInfoCallback {
            override fun onPhoneInfoReady(phone: String?, s1: String?, bundle: Bundle?) {
                if (!TextUtils.isEmpty(phone)) {
                    markQuickLoginAndOpenLogin()
                } else {
                    cancelQuickLogin()
                }
            }

        })
    }

    private fun markQuickLoginAndOpenLogin() {
        val app = AppContext.getApplication()
        val pref = PreferenceHelper.getPreferences(app)
        // The flag is written only on this path, so a missing phone number leaves the guide able
        // to run again.
        pref.edit().putBoolean(QUICK_KEY, true).apply()

        Router.getGlobal().with(activity)
                .withString("abtest", caseId.toString())
                .open("activity://bbq/login")

        dismiss()
    }

    private fun cancelQuickLogin() {
        dismiss()
    }

    /**
     * This override also runs on the early returns in show, so IntPair(2, 0) is posted and resume
     * is called even when this step never paused the queue.
     */
    override fun dismiss() {
        EventBus.getDefault().postSticky(IntPair(2, 0))
        DialogQueue.getInstance().resume()
        super.dismiss()
    }

    companion object {
        private const val QUICK_KEY = "pref_quick_login_key"
    }

}
