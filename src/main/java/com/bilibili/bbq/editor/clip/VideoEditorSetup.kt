package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.core.extension.track
import com.bilibili.bbq.statistics.track.EventType
import app.common.VideoEngine

internal class VideoEditorSetup(private val activity: MediaClipActivity) : () -> Unit {
    override operator fun invoke() = setupVideoEditor()

    private fun setupVideoEditor() {
        val info = activity.editVideoInfo.editNvsTimelineInfoBase.videoSize
        // The live window is sized from the timeline's video size before the views are set up.
        activity.setupLiveWindow(info)
        activity.setupViews()
        // Toggles playback: pause when playing, otherwise play from the cursor to the end
        activity.nextButton.setOnClickListener {
            if (activity.isPlaying) {
                activity.pausePlayback()
            } else {
                val editorView = activity.videoEditorView
                activity.playRange(editorView.cursorTime, editorView.endTime)
            }
        }
        // Engine events and capture results are sent to the activity's handlers.
        val videoEngine = VideoEngine.getInstance()
        videoEngine.setEngine(activity.playerEvents)
        videoEngine.setCaptureListener(activity.itemListener)
        track {
            setEventName("bbq.video-cut.player.cover.click")
            setEventType(EventType.EVENT_TYPE_CLICK)
            // Args5 is "1" while playing, otherwise "0".
            setArgs5 { if (activity.isPlaying) "1" else "0" }
        }
    }
}
