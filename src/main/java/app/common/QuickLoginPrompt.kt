/*
 * A queued dialog step with priority value 8 that logs a show event and then builds a LoginGuide.
 * The guide's wait time, message and button text all come from GuideConfigHelper, and the step is
 * dismissed when the LoginGuide closes.
 */
package app.common

import android.app.Activity
import android.view.View
import com.bilibili.bbq.login.LoginGuide
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.utils.misc.GuideConfigHelper
import com.bilibili.lib.router.Router

class QuickLoginPrompt(activity: Activity) : ActivityDialogBase(activity, 8) {

    init {
        setIdentity("QuickLoginGuideDialogIdentity")
    }


    override fun show() {
        // 曝光日志
        TrackEvent.Builder().setEventId("bbq.general.player.login-guide.show")
            .setType(EventType.EVENT_TYPE_SHOW)
            .build()
            .send()

        LoginGuide.Builder(activity)
            .setDuration(GuideConfigHelper.getInstance().loginGuideWaitMs)
            .setMessage(GuideConfigHelper.getInstance().loginGuideInfo)
            .setConfirm(GuideConfigHelper.getInstance().loginBtnInfo, View.OnClickListener {
                // Confirming routes to the login check action tagged from=guide. This listener
                // does not call dismiss itself; the step ends through the dismiss listener below.
                Router.getGlobal().with(activity)
                    .withString("from", "guide")
                    .open("action://bbq/login/check")
            })
            .setDismissListener(object : LoginGuide.DismissListener {
                override fun onDismiss() {
                    // Ties this queue step's dismissal to the LoginGuide closing.
                    dismiss()
                }

            })
            .build()

    }
}
