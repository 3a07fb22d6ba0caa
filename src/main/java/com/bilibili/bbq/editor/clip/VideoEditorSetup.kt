/*
 * Wires up playback for the clip editor: sizes the live window from the edited video's size,
 * starts streaming video, turns the player area into a tracked play/pause toggle, and hands the
 * activity's progress and capture listeners to the VideoEngine instance.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.core.extension.track
import com.bilibili.bbq.statistics.track.EventType
import app.common.VideoEngine
import android.view.View
import com.bilibili.bbq.editor.clip.widget.VideoCropEditorView
import com.bilibili.qing.R

internal class VideoEditorSetup(private val activity: MediaClipActivity) : () -> Unit {
    override operator fun invoke() = setupVideoEditor()

    private fun setupVideoEditor() {
        val info = activity.editVideoInfo.editNvsTimelineInfoBase.videoSize
        // The live window is set up from this size before initStreamingVideo runs.
        activity.setupLiveWindow(info)
        activity.initStreamingVideo()
        // Toggles playback: pause when playing, otherwise play from the cursor to the end
        activity.findViewById<View>(R.id.videoViewWrapper)!!.setOnClickListener {
            // Tracking happens before the branch below, so the reported state predates the toggle.
            track {
                setEventName("bbq.video-cut.player.cover.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                // Args5 is "1" when tapped while playing, otherwise "0".
                setArgs5 { if (activity.playing) "1" else "0" }
            }
            if (activity.playing) {
                activity.pausePlayback()
            } else {
                // The !! throws if the layout lacks this view.
                val editorView = activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!
                activity.playRange(editorView.cursorTime, editorView.endTime)
            }
        }
        val videoEngine = VideoEngine.getInstance()
        videoEngine.setProgressCallback(activity.progressListener)
        videoEngine.setCaptureListener(activity.playbackListener)
    }
}
