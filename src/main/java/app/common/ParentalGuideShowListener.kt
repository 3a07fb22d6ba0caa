/*
 * When the guide dialog appears, marks it shown for this process and saves the time the step
 * captured as lastStartTime. The step's same-day check reads that value on later launches.
 */
package app.common

import android.content.DialogInterface
import android.content.SharedPreferences
import org.greenrobot.eventbus.EventBus

class ParentalGuideShowListener(private val preferences: SharedPreferences, private val lastStartTime: Long) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        ParentalGuideStep.setParentalGuideShown(true)
        preferences.edit().putLong("lastStartTime", lastStartTime).apply()
        EventBus.getDefault().postSticky(IntPair(1, 128))
    }
}
