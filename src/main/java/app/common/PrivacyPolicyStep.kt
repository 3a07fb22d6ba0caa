/*
 * Shows a privacy notice that can't be cancelled, with <ab> link tags in its message; each tapped
 * link opens its web page through the router. It checks no condition before showing and has no
 * decline button. The only button stores acceptance via PrivacyAgreeClickListener, and dismissal
 * ends the step and posts IntPair(2, 128).
 */
package app.common

import android.app.Activity
import android.net.Uri
import android.view.View
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.space.privacy.PrivacySettingActivity
import com.bilibili.bbq.space.setting.SettingFragment
import com.bilibili.lib.router.Router
import com.bilibili.qing.R
import org.greenrobot.eventbus.EventBus

class PrivacyPolicyStep(activity: Activity) : ActivityDialogBase(activity, 5) {

    override fun doShow() {
        val confirmContent = activity.getString(R.string.bbq_main_privacy_content)
        val privacyProtocal = activity.getString(R.string.bbq_user_privacy_protocal)
        val userProtocal = activity.getString(R.string.bbq_user_user_protocal)
        val urls = arrayOfNulls<String>(2)
        val urlTextArrs = arrayOfNulls<String>(2)
        // Slot 0 holds the service agreement and slot 1 the privacy policy, so link index 1 opens
        // the agreement and index 2 the policy. urlTextArrs follows the same order.
        for (i in urls.indices) {
            urls[i] = if (i == 0) SettingFragment.SERVICE_AGREEMENT_URL else PrivacySettingActivity.policyUrl
            urlTextArrs[i] = if (i == 0) userProtocal else privacyProtocal
        }
        BaseAlertDialog.Builder(activity)
                .setTitle(R.string.bbq_main_privacy_tips)
                .setMessage(confirmContent)
                .setCancelable2(false)
                .setCanceledOnTouchOutside(false)
                .setMessageLeft(true)
                .hideNegativeButton()
                .setMessageHeight(DensityUtils.dp2px(activity, 176.0f))
                .setTagHandler(ClickableTagHandler("ab", false, object : ClickableTagHandler.LinkClickListener {
                    override fun onLinkClick(view: View?, index: Int) {
                        Router.getGlobal().with(activity)
                                .setUri(Uri.parse(urls[index - 1]))
                                .open("activity://bbq/web/")
                    }
                }))
                .setOnDismissListener { dialog ->
                    dismiss()
                    EventBus.getDefault().postSticky(IntPair(2, 128))
                }
                .setOnShowListener(PrivacyShowListener.instance)
                .setPositiveButton(R.string.dialog_btn_i_know, PrivacyAgreeClickListener.instance)
                .createAndShow()
    }
}
