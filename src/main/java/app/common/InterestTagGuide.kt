/*
 * A queued activity dialog step that either opens the interest tag screen or dismisses itself
 * straight away.
 */
package app.common

import android.app.Activity
import com.bilibili.base.AppHolder
import com.bilibili.bbq.tag.InterestTagActivity
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper
import org.greenrobot.eventbus.EventBus

class InterestTagGuide(activity: Activity) : ActivityDialogBase(activity, 7) {

    init {
        setIdentity("interestTagIdentity")
    }

    override fun show() {
        if (!InterestTagManager.isSelected) {
            dismiss()
            return
        }

        val app = AppHolder.getApplication()
        val pref = PreferenceHelper.get(app)
        // When isInterestTagShow is already set, the manager is enabled and the screen is not
        // opened.
        if (pref.getBoolean("isInterestTagShow", false)) {
            InterestTagManager.enable()
            dismiss()
            return
        }

        // The sticky IntPair(1, 0) is posted and the dialog queue is paused before the screen
        // starts, and only then does this step dismiss.
        EventBus.getDefault().postSticky(IntPair(1, 0))
        DialogQueue.getInstance().pause()
        InterestTagActivity.start(activity)
        dismiss()
    }
}
