/*
 * Shows a bottom sheet where the user scrolls a music track to choose where the background music
 * starts, working on the current video's music info object. When the view is built, the sheet
 * binds to the parent ControlPanelFragment, restarts playback from 0, and writes each scroll
 * position into the first track's trimIn; when scrolling stops, the panel is rebound and replayed.
 * Done or cancel only set confirmed and dismiss. onDestroy then either writes the music info back,
 * commits the preview and saves a draft, or restores the previous video info and resets the
 * preview.
 */
package app.common

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment
import com.bilibili.bbq.editor.videoeditor.music.weiget.MusicTrackImplView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import tv.danmaku.android.log.BLog

class MusicTrackDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private var sheetView: View? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var extraIcon: ImageView? = null
    private var cancelButton: ImageView? = null
    private var doneButton: ImageView? = null
    private var trackView: MusicTrackImplView? = null
    private var musicInfo: EditorMusicInfo? = null
    private var videoInfo: EditVideoInfo? = null
    private var controlPanel: MusicTrackController? = null
    /**
     * Set to true only by the done button and read in onDestroy, so a dismissal by any other path
     * is treated like cancel.
     */
    private var confirmed: Boolean = false
    private val tag = "EditMusicTrackFragment"

    /**
     * Reset in onCreateView; the milliseconds elapsed since then are sent with the confirm and
     * back events.
     */
    private var openTime: Long = System.currentTimeMillis()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.bbq_editor_music_track_dialog, container, false)
        bindViews(view)
        openTime = System.currentTimeMillis()
        return view
    }

    private fun bindViews(rootView: View?) {
        // The cast requires this dialog to be shown as a child of ControlPanelFragment, otherwise
        // it throws.
        this.controlPanel = parentFragment as ControlPanelFragment
        this.videoInfo = EditTaskManager.getInstance().currentVideoInfo
        // Scroll edits go into this object, which is written back into videoInfo only in
        // applyEdits.
        this.musicInfo = videoInfo?.editorMusicInfoClone
        titleView = rootView?.findViewById(R.id.music_tarck_title)
        descView = rootView?.findViewById(R.id.music_track_desc)
        cancelButton = rootView?.findViewById(R.id.imv_bottom_cancel)
        doneButton = rootView?.findViewById(R.id.imv_bottom_done)
        this.trackView = rootView?.findViewById(R.id.music_crop_view)
        cancelButton?.setOnClickListener(this)
        doneButton?.setOnClickListener(this)
        //这里播放需要重新定位播放
        this.controlPanel?.seekTo(0)
        this.controlPanel?.onMusicPlay()
        this.trackView?.setTrackHorizontalScrollListener(object : MusicTrackImplView.TrackScrollListener {
            override fun onScrollStart() {
                BLog.e(tag, "touchDown")
            }

            override fun onScroll(pos: Long, isDragging: Boolean) {
                BLog.e(tag, "pos=$pos,isDragging=$isDragging")
                musicInfo ?: return
                // Only the first track follows the scroll, and the position is stored as given;
                // trackMusicEditWave later receives it divided by 1000.
                this@MusicTrackDialogFragment.musicInfo!!.findMusic(0)?.trimIn = pos
                BLog.e(tag, "horizontalScrollChanged,pos=" + pos + ".isDragging=" + isDragging)
            }

            override fun onScrollEnd() {
                BLog.e(tag, "horizontalScrollStopped")
                musicInfo ?: return
                // Rebinding and seeking to 0 after the drag ends makes the preview replay with the
                // new trimIn.
                controlPanel?.bindMusicInfo(videoInfo, musicInfo)
                controlPanel?.seekTo(0)
                controlPanel?.onMusicPlay()
                var music = this@MusicTrackDialogFragment.musicInfo!!.findMusic(0)
                //音乐修剪
                if (music != null) {
                    EventReporter.trackMusicEditWave(music!!.trimIn / 1000)
                }
            }
        })
    }

    /**
     * Returns null for a negative or out-of-range index and for missing or empty music, for
     * example index 0 of an empty list, so callers can chain with ?. safely.
     */
    private fun EditorMusicInfo.findMusic(index: Int): BMusic? {
        return if (hasMusic(this) && (index >= 0) && (index < this.bMusicList.size)) this.bMusicList.get(index) else null
    }

    private fun hasMusic(musicInfo: EditorMusicInfo?): Boolean {
        return musicInfo != null && musicInfo.bMusicList != null && musicInfo.bMusicList.size > 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog?.window
        if (window != null) {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0f)

        }
        // Touches outside the sheet do not cancel it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        titleView?.text = getString(R.string.bbq_editor_music)
        descView?.text = getString(R.string.bbq_editor_music_desc)
        // Runs after onCreateView has set trackView, and is skipped when the video has no music
        // info.
        musicInfo?.let {
            trackView?.bindMusic(it, controlPanel)
        }
    }

    override fun onStart() {
        super.onStart()
        if (view != null) {
            (view!!.parent as View).setBackgroundColor(Color.TRANSPARENT)
        }
        // Both helpers run on every start, but each returns early once its view or behavior is
        // set, so the callback is attached only once.
        ensureSheetView()
        attachSheetCallback()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            extraIcon?.id -> {
            }
            doneButton?.id -> {
                confirmed = true
                dismiss()
            }
            cancelButton?.id -> {
                confirmed = false
                dismiss()
            }
        }
    }


    override fun onDestroy() {
        // On a configuration change, the edits are neither applied nor discarded.
        if (activity?.isChangingConfigurations == true) {
            super.onDestroy()
            return
        }
        if (confirmed) {
            applyEdits()
        } else {
            discardEdits()
        }
        super.onDestroy()
    }

    private fun applyEdits() {
        // Without music, the mode is reset to 16 instead of marking the video as edited; in both
        // cases, the music info is then stored on the video.
        if (hasMusic(musicInfo)) {
            videoInfo?.setIsEdited(true)
        } else {
            musicInfo?.currentMode = 16
        }
        videoInfo?.setEditorMusicInfo(musicInfo)
        applyToPanel(videoInfo)
        EditTaskManager.getInstance().commitPreview()
        val editInfo = videoInfo?.getEditorMusicInfo()
        //音轨编辑确认
        if (videoInfo != null && editInfo != null) {
            val music = editInfo.bMusicList
            if (CollectionUtils.isNotEmpty(music)) {
                if (music!!.size > 0) {
                    // trimIn is a Long, so this division truncates; for example, 4500 becomes 4.
                    val trimIn = music.get(0).trimIn / 1000
                    EventReporter.trackMusicEditOk(trimIn.toInt(), music.get(0).bgmSid, (System.currentTimeMillis() - openTime).toInt())
                }
            }
        }
        dismiss()
        if (musicInfo != null) {
            (parentFragment as ControlPanelFragment).openMusicFragment(1)
        }
        (activity as VideoEditActivity)?.saveDraft()


    }

    /**
     * Does nothing when there is no music info.
     */
    private fun discardEdits() {
        if (musicInfo != null) {
            // Restores the panel from the previous video info, not from the edited object, then
            // resets the preview.
            applyToPanel(loadEditInfo())
            EditTaskManager.getInstance().resetPreview()
            val editInfo = videoInfo?.getEditorMusicInfo()
            if (videoInfo != null && editInfo != null) {
                val music = editInfo!!.bMusicList
                if (CollectionUtils.isNotEmpty(music)) {
                    if (music!!.size > 0) {
                        EventReporter.trackMusicEditBack((System.currentTimeMillis() - openTime).toInt())
                    }
                }
            }
            (parentFragment as ControlPanelFragment).openMusicFragment(1)
        }
    }

    override fun onResume() {
        super.onResume()
        (parentFragment as ControlPanelFragment).setPanelVisible(false)
    }

    /**
     * Pushes the video's stored music info and native volume to the panel; a null video info
     * leaves the panel unchanged.
     */
    private fun applyToPanel(vInfo: EditVideoInfo?) {
        vInfo ?: return
        vInfo.getEditorMusicInfo()
        controlPanel?.bindMusicInfo(vInfo, vInfo.getEditorMusicInfo())
        controlPanel?.onVolumeChanged(vInfo.getNativeVolume())
    }

    protected fun loadEditInfo(): EditVideoInfo? {
        return EditTaskManager.getInstance().previousVideoInfo
    }

    private fun ensureSheetView() {
        if (sheetView == null) {
            val dialog = dialog ?: return
            sheetView = dialog.findViewById(R.id.design_bottom_sheet)
        }
    }

    private fun attachSheetCallback() {
        val view = sheetView ?: return
        if (sheetBehavior != null) {
            return
        }
        // Deferred with post. If BottomSheetBehavior.from throws, the exception is printed and no
        // callback is added.
        view.post {

            try {
                sheetBehavior = BottomSheetBehavior.from(sheetView!!)
                sheetBehavior ?: return@post
                sheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // keep the sheet from being dragged away
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                        }
                    }

                    override fun onSlide(view: View, v: Float) {
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle; nothing in this class reads from
         * it.
         */
        fun createInstance(): MusicTrackDialogFragment {
            val fragment = Bundle()
            var dialog = MusicTrackDialogFragment()
            dialog.setArguments(fragment)
            return dialog
        }
    }

}
