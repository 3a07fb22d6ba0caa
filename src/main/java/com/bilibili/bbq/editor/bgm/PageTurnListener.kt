/*
 * Sends a tracking click event each time the pager settles on a new page, with the selected page
 * index as the fifth argument; scroll progress and scroll state changes are ignored.
 */
package com.bilibili.bbq.editor.bgm

import androidx.viewpager.widget.ViewPager
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent

internal class PageTurnListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        TrackEvent.Builder()
                .setEventId("bbq.choose-music.type.page-turning.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(position)
                .build()
                .send()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
