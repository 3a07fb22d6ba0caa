/*
 * Holds one picked media ImageItem and, after initViewModel, the VideoItemViewModel built from it.
 * The model's action goes through an internal listener. That listener first calls the one set with
 * addListener, then reports the current duration to the tracker. getViewModel exposes the model
 * cast to the caller's type.
 */
package app.common

import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import app.common.EventReporter as VideoEditTracker

/**
 * Adapter use to support dynamic bind different view model  to different layout
 */
class VideoItemAdapter : ItemBase {
    var videoViewModel: VideoItemViewModel? = null
        private set
    private var actionListener: VideoItemViewModel.ActionListener ?= null
    var imageItem: ImageItem ?=null
        private set

    constructor()

    constructor(imageItem: ImageItem) : this() {
        this.imageItem = imageItem
    }

    fun <VM : BaseViewModel> getViewModel(clazz: Class<VM>, position: Int): VM? {
        var ret: VM?  = null
        try {
            // A null model casts to null without throwing, and a model of another type is caught
            // and yields null.
            ret = clazz.cast(this.videoViewModel)
        } catch (e: ClassCastException) {
            ret = null
            e.printStackTrace()
        }
        return ret
    }
    fun initViewModel(imageItem: ImageItem){
        this.videoViewModel = VideoItemViewModel(imageItem)
        this.videoViewModel?.setListener(object : VideoItemViewModel.ActionListener{
            override fun onAction() {
                val listener = actionListener
                listener?.onAction()
                val duration = videoViewModel?.duration
                if (duration != null) {
                    VideoEditTracker.trackThemeUploadSelect(duration.get())
                }
            }
        })
    }
    fun addListener(listener: VideoItemViewModel.ActionListener) {
        actionListener = listener
    }

}
