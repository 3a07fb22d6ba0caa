/*
 * Shows a bottom sheet over the video editor where the user sets the original-sound volume and the
 * background-music volume, and can edit, delete or replace the music. Once the activity exists it
 * takes the current EditVideoInfo from EditTaskManager and fills the rows and sliders from it.
 * Slider changes go straight into that object and into the parent ControlPanelFragment, which must
 * be the parent because it is cast at several points. Deleting, picking new music or destroying
 * the dialog commits the info back through EditTaskManager, rebinds the panel and saves the
 * activity's draft. The dialog's own code reads and changes only the first entry of bMusicList.
 */
package app.common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.bgm.BgmHomeActivity
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment
import com.bilibili.bbq.utils.misc.CountFormatter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.common.EventReporter as VideoEditTracker

/**
 * Acts as the click listener for the edit, delete and other buttons; onClick tells them apart by
 * view id.
 */
class MusicVolumeDialog : BottomSheetDialogFragment(), View.OnClickListener {
    private var sheetView: View? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var musicTitle: TextView? = null
    private var otherButton: TextView? = null
    private var editButton: ImageView? = null
    private var musicName: TextView? = null
    private var durationView: TextView? = null
    private var originVolumeBar: SeekBar? = null
    private var musicVolumeBar: SeekBar? = null
    private var deleteButton: ImageView? = null
    private var musicInfoLayout: ConstraintLayout? = null
    private var editInfo: EditVideoInfo? = null
    /**
     * Playback state passed in through newInstance; applyPlayStatus resumes the music only when it
     * equals 273.
     */
    private var prePlayStatus: Int? = null
    /**
     * Chooses the setup path in onActivityCreated: 0 rebinds the panel and the music, 1 only
     * restores the play status, and any other value does neither.
     */
    private var openType: Int? = null

    private var controlPanel: MusicTrackController? = null
    private var musicRatio = 0f
    /**
     * Original-sound volume as a ratio from 0 to 1; commitMusicEdit copies it into editInfo before
     * committing.
     */
    private var nativeVolume: Float? = 0f


    companion object {
        /**
         * The values go into the arguments bundle, and onActivityCreated reads them back under the
         * same keys.
         */
        fun newInstance(prePlayStatus: Int, openType: Int): MusicVolumeDialog {
            val args = Bundle()
            args.putInt("pre_play_status", prePlayStatus)
            args.putInt("type_open_music", openType)
            val fragment = MusicVolumeDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The listeners are wired here, before onActivityCreated fills the sliders, so the progress
     * values set later by loadVolumes also run them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.bbq_editor_music_dialog, container, false)
        bindViews(root)
        return root
    }

    /**
     * Moves the saved music ratio and original-sound ratio onto the sliders; editInfo and its
     * nativeVolume must both be non-null here, or the !! calls throw.
     */
    private fun loadVolumes() {
        val videoInfo = editInfo
        nativeVolume = videoInfo?.nativeVolume
        loadMusicRatio(editInfo!!)
        applyOriginVolume(nativeVolume!!)
    }

    /**
     * Shows the first track's ratioMusic on the music slider: a ratio of 0.6 gives progress 6 and
     * the label "60". The label move is posted so that it runs after layout, when the seek bar and
     * the label have real widths.
     */
    private fun loadMusicRatio(info: EditVideoInfo?) {
        val music = info?.editorMusicInfo
        if (music != null) {
            if (CollectionUtils.isNotEmpty(music.bMusicList)
                    && music.bMusicList.size > 0) {
                val firstMusic = music.bMusicList?.get(0)
                val savedRatio = firstMusic?.ratioMusic
                if (savedRatio != null) {
                    musicVolumeBar?.progress = (savedRatio * 10).toInt()
                    requireView().findViewById<TextView>(R.id.musicVolumeProcessValue)!!.text =
                            (savedRatio * 100).toInt().toString()
                    requireView().findViewById<TextView>(R.id.musicVolumeProcessValue)!!.post {
                        positionVolumeLabel(
                                musicVolumeBar!!,
                                requireView().findViewById(R.id.musicVolumeProcessValue)
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets the original-sound slider and label from a 0 to 1 ratio, so 0.3 gives progress 3 and
     * the label "30". If the timeline is muted, the slider is disabled at 0 instead and the ratio
     * passed in is not stored.
     */
    private fun applyOriginVolume(ratio: Float) {
        isMusicEmpty()
        if (editInfo != null && editInfo!!.editNvsTimelineInfoBase.isMute()) {
            disableOriginVolume(originVolumeBar)
            return
        }
        originVolumeBar?.progress = (10 * ratio).toInt()
        nativeVolume = ratio
        editInfo?.nativeVolume = ratio
        requireView().findViewById<TextView>(R.id.originVolumeProcessValue)!!.text = (ratio * 100)
                .toInt()
                .toString()
        requireView().findViewById<TextView>(R.id.originVolumeProcessValue)!!.post {
            positionVolumeLabel(
                    originVolumeBar!!,
                    requireView().findViewById(R.id.originVolumeProcessValue)
            )
        }
    }

    /**
     * Turns the original-sound slider off at 0 and shows "0" when the timeline is muted; the label
     * move is posted for the same layout reason as in loadMusicRatio.
     */
    private fun disableOriginVolume(originVolumeBar: SeekBar?) {
        originVolumeBar?.isClickable = false
        originVolumeBar?.isEnabled = false
        originVolumeBar?.isSelected = false
        originVolumeBar?.isFocusable = false
        originVolumeBar?.progress = 0
        requireView().findViewById<TextView>(R.id.originVolumeProcessValue)!!.text = "0"
        requireView().findViewById<TextView>(R.id.originVolumeProcessValue)!!.post {
            positionVolumeLabel(
                    this.originVolumeBar!!,
                    requireView().findViewById(R.id.originVolumeProcessValue)
            )
        }
    }

    private fun bindViews(root: View?) {
        musicTitle = root?.findViewById(R.id.music_title)
        musicName = root?.findViewById(R.id.music_name)
        durationView = root?.findViewById(R.id.music_duration)
        otherButton = root?.findViewById(R.id.music_other)
        editButton = root?.findViewById(R.id.iv_music_edit)
        musicInfoLayout = root?.findViewById(R.id.cl_music_info)
        originVolumeBar = root?.findViewById(R.id.seek_bar_edit_origin_volume)
        musicVolumeBar = root?.findViewById(R.id.seek_bar_edit_music_volume)
        deleteButton = root?.findViewById(R.id.music_del)
        deleteButton?.setOnClickListener(this)
        otherButton?.setOnClickListener(this)
        // The parent must be a ControlPanelFragment or this cast throws; the result is kept as the
        // controller that both sliders and the play-status calls use.
        controlPanel = parentFragment as ControlPanelFragment
        originVolumeBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Maps slider progress to a volume ratio through the default scale, then clamps it
                // to the range 0 to 1 before it reaches editInfo and the panel.
                var volumeRatio = progress * 10f / ScaleConfig.getDefaultScale()
                if (volumeRatio < 0) {
                    volumeRatio = 0f
                }
                if (volumeRatio > 1) {
                    volumeRatio = 1f
                }
                nativeVolume = volumeRatio
                if (nativeVolume != null) {
                    editInfo?.nativeVolume = nativeVolume!!
                }
                // The same ratio is passed as both ends of the range. The label below shows
                // progress times 10 directly, so progress 7 reads "70" whatever ratio the scale
                // gives.
                controlPanel?.setVolumeRange(volumeRatio, volumeRatio)
                (requireView().findViewById<TextView>(R.id.originVolumeProcessValue))!!
                        .text = (progress * 10).toString()
                positionVolumeLabel(
                    originVolumeBar!!,
                    requireView().findViewById(R.id.originVolumeProcessValue)
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Reports the final level only when music exists, as progress times 10.
                if (!isMusicEmpty()) {
                    if (seekBar != null) {
                        VideoEditTracker.trackMusicOriginalLevel(seekBar.progress * 10)
                    }
                }
            }
        })


        musicVolumeBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                var newRatio = progress * 10f / ScaleConfig.getDefaultScale()
                // With no music there is no track to write to, so the value is dropped; this check
                // runs before bMusicList[0] is read.
                if (isMusicEmpty()) {
                    return
                }
                if (newRatio < 0) {
                    newRatio = 0f
                }
                if (newRatio > 1) {
                    newRatio = 1f
                }

                var musicInfo = editInfo?.editorMusicInfo
                val bMusic = musicInfo!!.bMusicList[0]
                //设置当前的音乐音量
                bMusic.ratioMusic = newRatio
                // Sends the new track ratio to the panel as both arguments.
                controlPanel?.onPositionChanged(bMusic!!.ratioMusic, bMusic.ratioMusic)
                (requireView().findViewById<TextView>(R.id.musicVolumeProcessValue))!!
                        .text = (progress * 10).toString()
                musicRatio = newRatio
                positionVolumeLabel(
                    musicVolumeBar!!,
                    requireView().findViewById(R.id.musicVolumeProcessValue)
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Reports the level together with the first track's bgmSid.
                if (!isMusicEmpty() && seekBar != null) {
                    val musicInfo = editInfo?.editorMusicInfo
                    val bMusic = musicInfo!!.bMusicList[0]

                    VideoEditTracker.trackMusicLevel(
                            seekBar.progress * 10,
                            bMusic.bgmSid
                    )
                }
            }
        }
        )
        editButton?.setOnClickListener(this)
    }

    /**
     * Clears the window background and sets the dim to 0, so the editor behind the sheet is not
     * darkened and only the sheet layout's own background shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0f)
        }
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val task = EditTaskManager.getInstance()
        // The current video info and the arguments are read only once the activity exists. The
        // music info is then replaced by editorMusicInfoClone before anything is shown, so the
        // sliders start from that copy.
        editInfo = task.currentVideoInfo
        val args = arguments
        prePlayStatus = args?.getInt("pre_play_status")
        openType = arguments?.getInt("type_open_music")
        musicTitle?.text = getString(R.string.bbq_editor_music)
        otherButton?.text = getString(R.string.bbq_editor_music_other)
        editInfo?.editorMusicInfo = editInfo?.editorMusicInfoClone
        // openType 0 refreshes the panel's cover and animation, then pushes the music to the
        // panel; 1 only restores the play status.
        if (openType == 0) {
            refreshControlPanel()
            confirmMusic()
        } else if (openType == 1) {
            applyPlayStatus(prePlayStatus)
        }
        // Runs for every openType and fills the name, duration and sliders.
        refreshMusicInfo()
    }

    /**
     * Does nothing without music; otherwise it rebinds the panel to the current info and reapplies
     * the play status through notifyMusicChanged.
     */
    private fun confirmMusic() {
        if (isMusicEmpty()) {
            return
        }
        val musicInfo = editInfo?.editorMusicInfo
        val bMusic = musicInfo!!.bMusicList[0]
        controlPanel?.getMusicPosition()
        val trimOut = bMusic.trimOut
        val trimIn = bMusic.trimIn
        editInfo?.editorMusicInfo = editInfo?.editorMusicInfo
        notifyMusicChanged(editInfo)
    }

    /**
     * Fills the name and the duration from the first track, with totalTime formatted by
     * CountFormatter.formatMicros. Preset music disables the edit, delete and other buttons, and
     * loadVolumes runs only when a track exists.
     */
    private fun refreshMusicInfo() {
        if (isMusicEmpty()) {
            return
        }
        val musicInfo = editInfo?.editorMusicInfo
        val bMusic = musicInfo!!.bMusicList[0]
        musicName?.text = bMusic.musicName
        durationView?.text = CountFormatter.formatMicros(bMusic.totalTime)

        if (bMusic.isPreset) {
            editButton?.isEnabled = false
            deleteButton?.isEnabled = false
            otherButton?.isEnabled = false
        }
        loadVolumes()
    }

    /**
     * Returns true when there is no video info or no music info, when the fragment has no context,
     * or when bMusicList is empty; callers check it before reading bMusicList[0].
     */
    private fun isMusicEmpty(): Boolean {
        return !(editInfo != null && editInfo?.editorMusicInfo != null && context != null
                && (!CollectionUtils.isEmpty(editInfo?.editorMusicInfo?.bMusicList)
                && editInfo?.editorMusicInfo?.bMusicList!!.size >= 1))
    }

    /**
     * Asks the parent panel to redraw the music cover and animation after the music changes.
     */
    private fun refreshControlPanel() {
        (parentFragment as ControlPanelFragment).let {
            it.refreshMusicCover()
            it.updateMusicAnimation()
        }
    }

    /**
     * Edit closes the sheet, reports the track and opens the track editor in the parent. Delete
     * hides the info row at once and clears the music after a 100 ms delay. Other opens the music
     * picker with the current music converted to AudioRes, or null when there is none, and the
     * picker's result comes back in onActivityResult.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == editButton?.id) {
            dismiss()
            if (!isMusicEmpty()) {
                VideoEditTracker.trackMusicEdit(
                        editInfo!!.editorMusicInfo.bMusicList[0].bgmSid
                )
            }
            (parentFragment as ControlPanelFragment).openMusicTrackFragment()
        } else if (id == deleteButton?.id) {
            musicInfoLayout?.visibility = View.GONE
            // The delayed block runs on the looper of the thread that created the Handler. It
            // reports first, while bgmSid is still readable, then replaces the music with an empty
            // EditorMusicInfo, commits, refreshes the panel and closes.
            Handler().postDelayed({
                if (!isMusicEmpty()) {
                    VideoEditTracker.trackMusicDelete(
                            editInfo!!.editorMusicInfo.bMusicList[0].bgmSid
                    )
                }
                editInfo?.editorMusicInfo = EditorMusicInfo()
                commitMusicEdit()
                refreshControlPanel()
                dismiss()
            }, 100)
        } else if (id == otherButton?.id) {
            var editorMusicInfo: AudioRes? = null
            val videoInfo = editInfo
            if (videoInfo != null) {
                val musicInfo = videoInfo.editorMusicInfo
                if (musicInfo != null) {
                    editorMusicInfo = MusicConverter.Converter.toAudioRes(musicInfo)
                    if (editorMusicInfo != null) {
                        VideoEditTracker.trackMusicOther(editorMusicInfo.bgmId)
                    }
                }
            }
            BgmHomeActivity.start(
                    this,
                    222,
                    editorMusicInfo
            )
        }
    }

    /**
     * Writes nativeVolume into editInfo, hands editInfo to the current task and commits the
     * preview. It then gives the panel the info EditTaskManager reports as current, rebinds the
     * music and play status, and saves the draft. The activity must be a VideoEditActivity, or the
     * cast throws.
     */
    private fun commitMusicEdit() {
        if (nativeVolume != null && editInfo != null) {
            editInfo?.nativeVolume = nativeVolume!!
        }
        editInfo?.editorMusicInfo = editInfo?.editorMusicInfo
        EditTaskManager.getInstance().currentTask.setVideoInfo(editInfo)
        EditTaskManager.getInstance().commitPreview()
        (parentFragment as ControlPanelFragment).applyEditInfo(
                EditTaskManager.getInstance().currentVideoInfo
        )
        notifyMusicChanged(editInfo)
        (activity as VideoEditActivity).saveDraft()
    }

    /**
     * Does nothing for null info; otherwise it binds the panel to the info and its music, then
     * restores the play state from before the dialog opened.
     */
    private fun notifyMusicChanged(info: EditVideoInfo?) {
        if (info == null) {
            return
        }
        controlPanel?.bindMusicInfo(info, info.editorMusicInfo)
        applyPlayStatus(prePlayStatus)
    }

    /**
     * Only a status of exactly 273 plays; null or any other value pauses, so a missing argument
     * leaves the music paused.
     */
    private fun applyPlayStatus(prePlayStatus: Int?) {
        if (prePlayStatus == null || prePlayStatus != 273) {
            controlPanel?.onMusicPause()
        } else {
            controlPanel?.onMusicPlay()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel that carries no data leaves everything as it is.
        if (resultCode == Activity.RESULT_CANCELED && data == null) {
            return
        }
        // Any other result with no data or no extras clears the music, commits, and closes the dialog.
        if (data == null || data.extras == null) {
            editInfo?.editorMusicInfo = EditorMusicInfo()
            EditTaskManager.getInstance().currentTask.setVideoInfo(editInfo)
            EditTaskManager.getInstance().commitPreview()
            // The committed info is read back from EditTaskManager, so the later steps use what it
            // reports as current.
            setEditInfo(EditTaskManager.getInstance().currentVideoInfo)
            (parentFragment as ControlPanelFragment).applyEditInfo(
                EditTaskManager.getInstance().currentVideoInfo
            )
            commitMusicEdit()
            refreshControlPanel()
            (activity as VideoEditActivity).saveDraft()
            dismiss()
            return
        }
        // A returned AudioRes under key_bgm_instance replaces the music: the info is marked
        // edited, converted, committed, read back, shown again, played from position 0 and saved.
        // Extras without that key change nothing.
        val bundle = data.extras
        val audioRes: AudioRes? = bundle!!.getParcelable("key_bgm_instance")
        if (audioRes != null) {
            editInfo?.setIsEdited(true)
            editInfo?.editorMusicInfo = MusicConverter.Converter.toEditorMusicInfo(audioRes)
            EditTaskManager.getInstance().currentTask.setVideoInfo(editInfo)
            EditTaskManager.getInstance().commitPreview()
            setEditInfo(EditTaskManager.getInstance().currentVideoInfo)
            (parentFragment as ControlPanelFragment).applyEditInfo(
                    EditTaskManager.getInstance().currentVideoInfo
            )
            refreshMusicInfo()
            refreshControlPanel()
            controlPanel?.seekTo(0)
            confirmMusic()
            (activity as VideoEditActivity).saveDraft()
        }
    }

    /**
     * Commits on every destroy, so slider values are kept even when the sheet is closed without
     * pressing a button. The panel is reattached only while the activity is not finishing.
     */
    override fun onDestroy() {
        commitMusicEdit()
        if (activity != null && !activity!!.isFinishing) {
            (activity as VideoEditActivity).reattachControlPanel()
        }
        super.onDestroy()
    }

    /**
     * Creates the BottomSheetBehavior once, after a post so the sheet view is attached.
     * BottomSheetBehavior.from throws when the view has no such behavior; the exception is printed
     * and the field stays null.
     */
    private fun initBottomSheet() {
        if (sheetView != null && bottomSheetBehavior == null) {
            sheetView!!.post {
                try {
                    bottomSheetBehavior = BottomSheetBehavior.from(sheetView!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Hides the parent panel while the sheet is shown; onDestroyView shows it again.
     */
    override fun onResume() {
        super.onResume()
        if (parentFragment != null) {
            (parentFragment as ControlPanelFragment).setPanelVisible(false)
        }
    }

    override fun onStart() {
        super.onStart()
        if (view != null) {
            // Makes the sheet's parent container transparent, then finds the sheet view and sets
            // up its behavior once the dialog's views exist.
            val parent = view!!.parent as View
            parent?.setBackgroundColor(Color.TRANSPARENT)
        }
        findBottomSheet()
        initBottomSheet()
    }

    /**
     * Replaces the info the dialog edits; the result handler calls it after a commit so that later
     * steps see what EditTaskManager reports as current.
     */
    fun setEditInfo(editInfo: EditVideoInfo?) {
        this.editInfo = editInfo
    }

    private fun findBottomSheet() {
        // Looks up the Material design_bottom_sheet container inside the dialog, and does so only
        // while no sheet view has been found yet.
        if (sheetView == null && dialog != null) {
            sheetView = dialog!!.findViewById(R.id.design_bottom_sheet)
        }
    }


    /**
     * Restores the parent panel that onResume hid.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (parentFragment != null) {
            (parentFragment as ControlPanelFragment).setPanelVisible(true)
        }
    }


    //根据进度移动label
    private fun positionVolumeLabel(
        seekBar: SeekBar?,
        label: TextView?
    ) {
        if (seekBar == null || label == null) {
            return
        }
        // Centres the label over the thumb: the track length is the width minus both paddings, and
        // the offset is that length times progress over max. With width 300, padding 10 on each
        // side, progress 5 and max 10, the track is 280 and the label's centre lands at left + 10
        // + 140.
        val realProgressLength = (seekBar.width - seekBar.paddingStart - seekBar.paddingEnd).toFloat()
        val interval = realProgressLength * (seekBar.progress.toFloat() / seekBar.max)
        label.x = seekBar.left + seekBar.paddingStart - label.width / 2f + interval
    }


}
