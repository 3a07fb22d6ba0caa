/*
 * Shows the parental guide dialog at most once per process, and not again on the same calendar day
 * as the last showing. The day comes from lastStartTime in the bbq.account.parental preferences,
 * which ParentalGuideShowListener writes only once the dialog actually appears. Tapping the
 * content area pauses AppStartDetector and opens the youth mode page. Dismissal ends the step and
 * posts IntPair(2, 128).
 */
package app.common

import android.app.Activity
import android.content.Context
import android.view.View
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.parental.TeensModeManager
import com.bilibili.bbq.parental.YouthModeLauncher
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.qing.R
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

class ParentalGuideStep(activity: Activity) : ActivityDialogBase(activity, 2) {

    init {
        setIdentity("YoungModeIdentity")
        // 5 and 6 are the types PrivacyPolicyStep and LicenseUpdateStep pass to the base class.
        addMutuallyExclusiveType(5)
        addMutuallyExclusiveType(6)
    }

    override fun doShow() {
        val sp = activity.getSharedPreferences("bbq.account.parental", Context.MODE_PRIVATE)
        val lastStartTime = sp.getLong("lastStartTime", 0)
        // now is read once and handed to the show listener, so the saved time is when this check
        // ran, not when the dialog appeared.
        val now = System.currentTimeMillis()
        val previouslyDay = Calendar.getInstance()
        previouslyDay.timeInMillis = lastStartTime
        val nowDay = Calendar.getInstance()
        nowDay.timeInMillis = now
        val dayDiff = TeensModeManager.isSameDay(previouslyDay, nowDay)
        if (dayDiff == 0) {
            dismiss()
        } else if (!parentalGuideShown) {
            BaseAlertDialog.Builder(activity)
                    .setIcon(R.drawable.dialog_icon_protect)
                    .setTitle(R.string.parental_guide_title)
                    .setMessage(R.string.parental_guide_content)
                    .setCancelable2(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnDismissListener { dialog ->
                        dismiss()
                        EventBus.getDefault().postSticky(IntPair(2, 128))
                    }
                    .setOnShowListener(ParentalGuideShowListener(sp, now))
                    .setPositiveButton(R.string.parental_guide_button_p, ParentalGuideClickListener.instance)
                    .hideNegativeButton()
                    .setCustomView(R.layout.bbq_dialog_yongmode_content)
                    .setViewClickListener(R.id.young_mode_content_container, View.OnClickListener {
                        AppStartDetector.getInstance().pause()
                        YouthModeLauncher.openYouthPage(activity)
                        val trackEvent = TrackEvent.Builder()
                                .setEventId("bbq.general.general.firstwindows.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArg5(1)
                                .withArg6(1)
                                .build()
                        trackEvent.send()
                    })
                    .setMessageLeft(true)
                    .createAndShow()
        } else {
            dismiss()
        }
    }

    companion object {

        private var parentalGuideShown = false
        fun setParentalGuideShown(parentalGuideShown: Boolean) {
            Companion.parentalGuideShown = parentalGuideShown
        }
    }
}
