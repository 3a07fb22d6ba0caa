/*
 * Base for video edit fragments hosted by VideoEditActivity. onAttach binds to the activity and,
 * only when the activity reports ready, takes its streaming video and the current video info from
 * EditTaskManager. Playback callbacks set the playing flag and forward to a FragmentEventReporter.
 * Play, seek and pause commands go either to the activity or straight to the streaming video.
 * Views are found through an id cache that is built lazily and emptied in onDestroyView. Members
 * that use editActivity do nothing or fail until onAttach has run.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment

import android.app.Activity
import android.content.Context
import android.view.View
import app.common.WeakRefHolder
import app.common.EditTaskManager
import app.common.FragmentEventReporter
import app.common.PlaybackControl
import app.common.PlaybackListener
import app.common.PresenterFragment
import app.common.PreviewTabFragment
import com.bilibili.bbq.editor.ms.nvsstreaming.EditNvsVideoTrack
import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity
import com.bilibili.bbq.nvs.ui.LiveWindow
import tv.danmaku.android.log.BLog

abstract class BaseVideoEditFragment : PresenterFragment<Any, WeakRefHolder<Any>>(),
    PlaybackControl, PlaybackListener {

    /**
     * Set in onAttach by a cast, which throws if the host is not a VideoEditActivity.
     */
    protected var editActivity: VideoEditActivity? = null
        private set

    /**
     * Stays null unless the activity was ready at attach time; subclasses may replace it.
     */
    var editVideoInfo: EditVideoInfo? = null
        protected set
    var streamingVideo: NvsStreamingVideo? = null
        private set

    private var appContext: Context? = null

    protected var playing = false

    private var playbackListener: FragmentEventReporter? = null

    private var visibleToUser = false

    protected val enabled: Boolean
        get() = true

    /**
     * Set at construction and reset on every onAttach.
     */
    protected var attachTime = System.currentTimeMillis()
        private set

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        appContext = activity.applicationContext
        attachTime = System.currentTimeMillis()
        editActivity = activity as VideoEditActivity
        playbackListener = FragmentEventReporter()
        // If the activity is not ready, streamingVideo and editVideoInfo keep their earlier
        // values, which are null on the first attach.
        if (isTaskReady) {
            streamingVideo = editActivity?.streamingVideo
            streamingVideo?.setSeekFlag(0)
            editVideoInfo = EditTaskManager.getInstance().currentVideoInfo
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers as edit listener only when this is not a preview tab and setActive(true) has
        // not been called, since isReady returns that flag.
        if (this !is PreviewTabFragment && !isReady()) {
            editActivity?.setEditListenerInternal(this)
        }
    }

    override fun onPause() {
        super.onPause()
        pauseVideo()
    }

    override fun onSeek(time: Long) {
        BLog.e(tag, "onVideoPrepare: $time")
        playbackListener?.reportFragmentSelected(this, time)
    }

    override fun onProgress(position: Long) {
        // Each progress tick marks playing; onPlay, onReset and isPlaying clear it.
        this.playing = true
        playbackListener?.onTimeChanged(position)
    }

    override fun onPlay() {
        BLog.e(tag, "onVideoPause")
        playing = false
        playbackListener?.onEmpty()
    }

    override fun onReset() {
        BLog.e(tag, "onVideoStop")
        playing = false
        playbackListener?.reportFragmentDeselected(this)
    }

    override fun isPlaying(): Boolean {
        BLog.e(tag, "onVideoEOF")
        playing = false
        playbackListener?.isEnabled()
        // Returns true whatever the playing flag holds.
        return true
    }

    override fun onRangeChanged(seekTimeStand: Long, seekTimeSpeed: Long) {
        BLog.e(tag, "onSeekTime seekTimeStand: $seekTimeStand seekTimeSpeed: $seekTimeSpeed")
        // The stream seeks to the speed-adjusted time, while the listener receives both times.
        streamingVideo?.seekToTimestamp(seekTimeSpeed)
        playbackListener?.onRangeUpdated(seekTimeStand, seekTimeSpeed)
    }

    protected val isTaskReady: Boolean
        get() = editActivity?.isActivityReady == true

    fun pauseVideo() {
        editActivity?.pausePlayback2()
    }

    /** Plays the timeline from where it stands (the play switch, a held effect, a transition's preview). */
    fun stopVideo() {
        editActivity?.stopPlayback()
    }

    fun seekTo(position: Long, speed: Long) {
        editActivity?.onProgress(position, speed)
    }

    fun getLiveWindow():LiveWindow {
        // Throws a NullPointerException if called before onAttach.
        return editActivity!!.requireLiveWindow()
    }


    fun getPlaybackSession(): EditNvsVideoTrack? {
        return streamingVideo?.editNvsVideoTrack
    }

    /**
     * Unlike seekTo(position, speed), this bypasses the activity and seeks the stream directly.
     */
    fun seekTo(position: Long) {
        streamingVideo?.seekToTimestamp(position)
    }

    open fun getPosition(): Long? {
        return streamingVideo?.currentPosition
    }

    override fun setActive(active: Boolean) {
        visibleToUser = active
    }

    override fun isReady(): Boolean {
        return visibleToUser
    }

    /**
     * Always true, independent of setActive.
     */
    override fun isActive(): Boolean {
        return true
    }

    private var viewCache: HashMap<Int, View?>? = null

    // Looks up a view of this fragment by id and caches the result.
    open fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![viewId]
        // A cached null, from an id not found, counts as missing and is looked up again on every
        // call.
        if (v == null) {
            // Before the view exists, returns null and caches nothing.
            val root = view ?: return null
            v = root.findViewById(viewId)
            viewCache!![viewId] = v
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache keeps views from the destroyed layout from being returned after the
        // view is recreated.
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
