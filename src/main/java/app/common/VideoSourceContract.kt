/*
 * Pairs a view supplying the streaming video and current position with its presenter base.
 */
package app.common

import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo

interface VideoSourceContract {
    interface VideoSourceView {
        fun getVideo(): NvsStreamingVideo?

        fun getPosition(): Long?
    }

    abstract class VideoSourceSubject : BasePresenter<VideoSourceView>()
}
