/*
 * Pushes the activity's clip list into the crop editor view as a video sequence at the play rate,
 * then prepares the timeline, plays the crop range, clears reordering and reports a switch click.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.core.extension.track
import com.bilibili.bbq.editor.utils.toVideoSequenceList
import com.bilibili.bbq.editor.utils.updateGlobalSpeed
import com.bilibili.bbq.editor.clip.widget.VideoCropEditorView
import com.bilibili.qing.R

internal class SelectedMediaListRefresher(private val activity: MediaClipActivity) : () -> Unit {
    override operator fun invoke() = refreshClipViews()

    private fun refreshClipViews() {
        val clips = activity.clipList
        val videoList = clips.toVideoSequenceList(activity.playRate)
        videoList.updateGlobalSpeed(activity.playRate)
        // The !! throws if the layout lacks this view.
        activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.setVideoData(videoList)
        activity.prepareTimeline()
        activity.playCropRange()
        activity.reordering = false
        MediaClipActivity.SwitchTrack(activity).reportSwitchClick()
    }
}
