/*
 * Receives track range changes by index, start and end, and clip changes.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.effect.weiget.MediaTrackClip

interface MediaTrackListener {
    fun onTrackChanged(index: Int, start: Int, end: Int)

    fun onClipChanged(clip: MediaTrackClip)
}
