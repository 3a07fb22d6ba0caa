/*
 * Sends the first-window click event with arg5 1 and arg6 2. ParentalGuideStep's content-area
 * click sends the same event id with arg6 1, so arg6 tells the two clicks apart.
 */
package app.common

import android.content.DialogInterface
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent

/**
 * 首次进入弹层点击确定的埋点
 */
class ParentalGuideClickListener : DialogInterface.OnClickListener{

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val trackEvent = TrackEvent.Builder()
                .setEventId("bbq.general.general.firstwindows.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(1)
                .withArg6(2)
                .build()
        trackEvent.send()
    }

    companion object {
        val instance = ParentalGuideClickListener()
    }
}
