package app.common

import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo

/**
 * Connects presenters to a view that supplies the streaming video and playhead position.
 */
interface VideoSourceContract {
    interface VideoSourceView {
        val video: NvsStreamingVideo?

        val position: Long?
    }

    abstract class VideoSourceSubject : BasePresenter<VideoSourceView>()
}
