/*
 * Converts an in-editor EditVideoInfo into EditData beans: one timeline, a video track built from
 * the clip list, sticker and caption graphic tracks, and an audio track for the first background
 * music, plus the edit property and metadata. toEditData drives the conversion. Each get*Tracks
 * and get*VideoFxs helper returns track entries and also writes its matching resource list into
 * the shared TimelineResources, so the resources must be attached to the timeline before those
 * helpers run. Track entries find their resources through shared ids: clip id, sticker id, caption
 * id, filter id and transition UUID. The converter holds no state of its own but writes into its
 * input: toEditData replaces info.property, and getMediaClipVideoFxs rewrites effect clip trim
 * points.
 */
package app.common

import android.content.pm.PackageManager
import com.bilibili.bbq.account.AccountService
import com.bilibili.base.AppContext
import com.bilibili.bbq.editor.bean.AudioFileClip
import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.bean.AudioTrack
import com.bilibili.bbq.editor.bean.CaptionTrack
import com.bilibili.bbq.editor.bean.CommonAudioFileTrack
import com.bilibili.bbq.editor.bean.EditData
import com.bilibili.bbq.editor.bean.EditMetadata
import com.bilibili.bbq.editor.bean.EditProperty
import com.bilibili.bbq.editor.bean.FilterRes
import com.bilibili.bbq.editor.bean.FontRes
import com.bilibili.bbq.editor.bean.FontStyle
import com.bilibili.bbq.editor.bean.GraphicTrack
import com.bilibili.bbq.editor.bean.StickerRes
import com.bilibili.bbq.editor.bean.StickerTrack
import com.bilibili.bbq.editor.bean.Timeline
import com.bilibili.bbq.editor.bean.TimelineProperty
import com.bilibili.bbq.editor.bean.TimelineResources
import com.bilibili.bbq.editor.bean.Transform2D
import com.bilibili.bbq.editor.bean.VideoClip
import com.bilibili.bbq.editor.bean.VideoFilter
import com.bilibili.bbq.editor.bean.VideoFx
import com.bilibili.bbq.editor.bean.VideoFxRes
import com.bilibili.bbq.editor.bean.VideoRes
import com.bilibili.bbq.editor.bean.VideoTrack
import com.bilibili.bbq.editor.bean.VideoTransition
import com.bilibili.bbq.editor.bean.VideoTransitionRes
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip

object EditDataConverter {

    /**
     * Converts background-music milliseconds to seconds for AudioRes.duration, then back again for
     * the audio clip duration.
     */
    private const val MS_PER_SECOND = 1000L

    /**
     * Builds a single-timeline EditData. It throws IllegalArgumentException when the clip list is
     * null or empty, before anything else is built.
     */
    @JvmStatic
    fun toEditData(info: EditVideoInfo): EditData {
        val bClipList = info.getBClipList()
        if (bClipList.isNullOrEmpty()) {
            throw IllegalArgumentException("has no clip in $info")
        }
        val data = EditData()
        data.property = getEditDataProperty(info)
        // Writes the new property back into the caller's info, so a later conversion sees a
        // nonzero createTime and keeps the same createTime and id instead of stamping new ones.
        info.property = data.property
        val timeline = Timeline()
        val videoTrack = VideoTrack()
        val audioTrack = CommonAudioFileTrack()
        val gTrackList = mutableListOf<GraphicTrack>()
        val aTrackList = mutableListOf<AudioTrack>()
        val resources = TimelineResources()
        val videoResList = mutableListOf<VideoRes>()
        val audioResList = mutableListOf<AudioRes>()
        val timelineList = mutableListOf<Timeline>()
        val clipList = mutableListOf<VideoClip>()
        val aClipList = mutableListOf<AudioFileClip>()
        val size = bClipList.size
        // Adds one VideoClip and one VideoRes per BClip, in list order, sharing the clip id.
        for (i in 0 until size) {
            clipList.add(toVideoClip(bClipList[i]))
            videoResList.add(toVideoRes(bClipList[i]))
        }

        videoTrack.videoClips = clipList
        // The main video track is always the first graphic track; sticker and caption tracks are
        // appended after it below.
        gTrackList.add(videoTrack)
        timeline.graphicTracks = gTrackList
        timeline.property = getTimelineProperty(info)
        resources.videoRes = videoResList
        timelineList.add(timeline)
        // Must stay ahead of the helper calls below, because each helper stores its resource list
        // into this same TimelineResources object.
        timeline.resource = resources
        data.timelines = timelineList
        // Stickers come before captions in graphicTracks; these two calls also replace the sticker
        // and font resource lists.
        timeline.graphicTracks.addAll(getStickerTracks(info, timeline.resource))
        timeline.graphicTracks.addAll(getCaptionTracks(info, timeline.resource))
        // Uses effect clip times as stored; unlike getMediaClipVideoFxs, this path does not
        // realign them to the trimmed clip range.
        videoTrack.fx = getEffectVideoFxs(info, timeline.resource)

        videoTrack.filter = getFilterVideoFxs(info, timeline.resource)
        videoTrack.transition = getTransitionVideoFxs(info, timeline.resource)
        // The same native volume goes to both the left and right channels.
        videoTrack.leftVolume = info.getNativeVolume()
        videoTrack.rightVolume = info.getNativeVolume()
        videoTrack.mute = info.getEditNvsTimelineInfoBase().isMute

        // aClip is added only when the music list is non-empty; if its first entry is null, the
        // clip is still added with default values and no AudioRes.
        val aClip = AudioFileClip()
        val musicInfo = info.editorMusicInfo
        if (musicInfo != null && CollectionUtils.isNotEmpty(musicInfo.bMusicList)) {
            // Only the first entry of bMusicList is converted; any further entries are ignored.
            val music = musicInfo.bMusicList[0]
            if (music != null) {
                aClip.inPoint = music.inPoint
                // outPoint is inPoint plus the full track length totalTime, not the trimmed span
                // between trimIn and trimOut.
                aClip.outPoint = music.inPoint + music.totalTime
                aClip.trimIn = music.trimIn
                aClip.speedRate = music.playRate.toFloat()
                aClip.trimOut = music.trimOut
                aClip.leftVolume = music.ratioMusic
                aClip.rightVolume = music.ratioMusic
                aClip.isPreset = music.isPreset
                aClip.resId = music.bgmSid

                val audioRes = AudioRes()
                audioRes.path = music.localPath
                audioRes.bgmId = music.bgmSid
                // With whole-number millisecond values this drops the remainder: a totalTime of
                // 12345 gives 12 here and 12000 for the clip duration below.
                audioRes.duration = music.totalTime / MS_PER_SECOND
                audioRes.name = music.musicName
                audioRes.cover = music.bgm?.cover
                audioRes.singer = music.bgm?.musicians
                aClip.duration = audioRes.duration * MS_PER_SECOND
                audioResList.add(audioRes)
            }
            aClipList.add(aClip)
        }
        // The audio resources and the single audio track are set even when empty, so the timeline
        // always has exactly one audio track.
        timeline.resource.audioRes = audioResList
        audioTrack.audioClips = aClipList
        aTrackList.add(audioTrack)
        timeline.audioTracks = aTrackList
        // append metadata
        data.metadata = getEditMetadata(info)
        return data
    }

    /**
     * Trim points come from startTime/endTime and in/out points from the original times; duration
     * is trimOut minus trimIn regardless of speedRate, e.g. 1000 and 4000 give 3000.
     */
    @JvmStatic
    fun toVideoClip(clip: BClip): VideoClip {
        val videoClip = VideoClip()
        videoClip.resId = clip.id
        videoClip.trimIn = clip.startTime
        videoClip.trimOut = clip.endTime
        videoClip.inPoint = clip.originalStartTime
        videoClip.outPoint = clip.originalEndTime
        videoClip.duration = videoClip.trimOut - videoClip.trimIn
        videoClip.resType = clip.clipMediaType
        videoClip.speedRate = clip.playRate
        videoClip.isPreset = clip.isPreset
        videoClip.mute = clip.isMute
        return videoClip
    }

    /**
     * The resource id equals the VideoClip.resId set by toVideoClip, which is how a clip is linked
     * to its file path.
     */
    @JvmStatic
    fun toVideoRes(clip: BClip): VideoRes {
        val videoRes = VideoRes()
        videoRes.id = clip.id
        videoRes.path = clip.bVideo.videoPath
        return videoRes
    }

    /**
     * When pictureRatioInfo is null, the target width and height keep TimelineProperty's defaults.
     */
    @JvmStatic
    fun getTimelineProperty(info: EditVideoInfo): TimelineProperty {
        val property = TimelineProperty()
        val pictureRatioInfo = info.pictureRatioInfo
        if (pictureRatioInfo != null) {
            property.targetWidth = pictureRatioInfo.width
            property.targetHeight = pictureRatioInfo.height
        }
        return property
    }

    /**
     * Same as getEditDataProperty, except that stage is always 2 whatever stage info.property
     * holds.
     */
    @JvmStatic
    fun getMediaClipEditDataProperty(info: EditVideoInfo): EditProperty {
        val property = EditProperty()
        property.isEdit = info.isEdited
        property.stage = 2
        property.type = info.property.type
        property.version = info.property.version
        // A zero createTime gets the current time; id copies createTime, so once createTime is
        // set, repeated conversions keep the same id.
        property.createTime = if (info.property.createTime == 0L) System.currentTimeMillis() else info.property.createTime
        property.lastModify = System.currentTimeMillis()
        property.id = property.createTime
        var versionCode: Int
        try {
            // The installed app's versionCode overrides the version copied above; if the package
            // lookup throws NameNotFoundException, the stack trace is printed and the copied
            // version stays.
            val pi = AppContext.getApplication()!!.packageManager.getPackageInfo(AppContext.getApplication()!!.packageName, 0)
            versionCode = pi.versionCode
            property.version = versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return property
    }

    /**
     * Copies info.property into a fresh EditProperty; lastModify is always the current time.
     */
    @JvmStatic
    fun getEditDataProperty(info: EditVideoInfo): EditProperty {
        val property = EditProperty()
        property.isEdit = info.isEdited
        // Stages 1 and -1 are stored as 2; any other stage is kept, e.g. 3 stays 3.
        property.stage = if (info.property.stage == 1 || info.property.stage == -1) 2 else info.property.stage
        property.type = info.property.type
        property.version = info.property.version
        property.createTime = if (info.property.createTime == 0L) System.currentTimeMillis() else info.property.createTime
        property.lastModify = System.currentTimeMillis()
        property.id = property.createTime
        var versionCode: Int
        try {
            val pi = AppContext.getApplication()!!.packageManager.getPackageInfo(AppContext.getApplication()!!.packageName, 0)
            versionCode = pi.versionCode
            property.version = versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return property
    }

    /**
     * Copies the description, topic ids, prop ids, music id and the metadata fields from info.
     */
    @JvmStatic
    fun getEditMetadata(info: EditVideoInfo): EditMetadata {
        val metadata = EditMetadata()
        metadata.description = info.description
        metadata.topics = info.topPickIds
        metadata.itemIds = info.propIds
        metadata.musicId = info.getMusicId()
        metadata.title = info.metadata.title
        metadata.saveVideoFile = info.getMetadata().saveVideoFile
        metadata.postToBilibili = info.getMetadata().postToBilibili
        metadata.cover = info.getMetadata().cover
        // A zero mid falls back to the current account's user id from AccountService.
        metadata.mid = if (info.getMetadata().mid == 0L) AccountService.getInstance().getUserId() else info.getMetadata().mid
        return metadata
    }

    /**
     * Produces one StickerTrack and one StickerRes per sticker clip, in the same order; stickerRes
     * on timelineResources is replaced, with an empty list when there are no stickers.
     */
    @JvmStatic
    fun getStickerTracks(
            info: EditVideoInfo,
            timelineResources: TimelineResources
    ): MutableList<StickerTrack> {
        val stickerTrackList = mutableListOf<StickerTrack>()
        val stickerResList = mutableListOf<StickerRes>()
        for (fxStickerClip in info.getEditFxStickerClipList().orEmpty()) {
            val stickerTrack = StickerTrack()
            val fxSticker = fxStickerClip.getEditFxSticker()
            // If the sticker is null, the nullable toString yields the text "null" for both
            // sticker ids, and fxId, lic, path and name stay null.
            stickerTrack.stickerId = fxSticker?.getId().toString()
            stickerTrack.fxId = fxSticker?.getFxId()
            stickerTrack.transform = Transform2D().apply {
                transX = fxStickerClip.getTranslationPointF()?.x
                transY = fxStickerClip.getTranslationPointF()?.y
                // One scale factor is used for both axes, so stickers scale uniformly.
                scaleX = fxStickerClip.getScaleFactor()
                scaleY = fxStickerClip.getScaleFactor()
                rotation = fxStickerClip.getRotationZ()
            }
            stickerTrack.inPoint = fxStickerClip.getSpeedTimeTrimIn()
            // The span starts at the speed-time trim-in and lasts getDuration; e.g. a trim-in of
            // 2000 and a duration of 1500 give an outPoint of 3500.
            stickerTrack.outPoint = fxStickerClip.getSpeedTimeTrimIn() + fxStickerClip.getDuration()
            stickerTrack.duration = fxStickerClip.getDuration()
            stickerTrack.isPreset = fxStickerClip.isPreset()
            // A missing z value becomes 0.0f.
            stickerTrack.zOrder = fxStickerClip.getZValue()  ?: 0.0f
            // Binds the sticker to the BClip whose id it holds, matching VideoClip.resId.
            stickerTrack.bindClipId = fxStickerClip.getAppendBClipId()

            val stickerRes = StickerRes()
            stickerRes.duration = stickerTrack.duration
            stickerRes.lic = fxSticker?.getLicPath()
            stickerRes.path = fxSticker?.getFilePath()
            stickerRes.name = fxSticker?.getName()
            stickerRes.stickerId = fxSticker?.getId().toString()
            stickerRes.type = fxStickerClip.getStickerType().toString()
            stickerResList.add(stickerRes)
            stickerTrackList.add(stickerTrack)
        }
        timelineResources.stickerRes = stickerResList
        return stickerTrackList
    }

    @JvmStatic
    fun getCaptionTracks(info: EditVideoInfo, resources: TimelineResources): MutableList<CaptionTrack> {
        val captionTracks = mutableListOf<CaptionTrack>()
        val fontResList = mutableListOf<FontRes>()
        for (captionInfo in info.captionInfoList.orEmpty()) {
            val captionTrack = CaptionTrack()
            captionTrack.captionId = captionInfo.id.toString()
            captionTrack.transform = Transform2D().apply {
                transX = captionInfo.pos.x
                transY = captionInfo.pos.y
                // captionScale is applied to both axes; the anchors are copied as given.
                scaleX = captionInfo.captionScale
                scaleY = captionInfo.captionScale
                rotation = captionInfo.rotation
                anchorX = captionInfo.anchorX
                anchorY = captionInfo.anchorY
            }
            captionTrack.content = captionInfo.text
            captionTrack.fontStyle = FontStyle().apply {
                fontSize = captionInfo.fontSize
                textColor = captionInfo.fontColor
                // The track style refers to idFont, while the FontRes below is keyed by the
                // caption id rather than idFont.
                resId = captionInfo.idFont
            }
            captionTrack.inPoint = captionInfo.inPoint
            captionTrack.outPoint = captionInfo.outPoint
            captionTrack.duration = captionInfo.capTimeDuration

            val fontRes = FontRes()
            // Uses the same value as captionTrack.captionId, with the path taken from
            // captionInfo.font.
            fontRes.fontId = captionInfo.id.toString()
            fontRes.path = captionInfo.font
            fontResList.add(fontRes)
            captionTracks.add(captionTrack)
        }
        resources.fontRes = fontResList
        return captionTracks
    }

    @JvmStatic
    fun getMediaClipVideoFxs(info: EditVideoInfo, resources: TimelineResources): MutableList<VideoFx> {
        val fxList = mutableListOf<VideoFx>()
        val resList = mutableListOf<VideoFxRes>()
        val effectClipList = info.getEffectClipList().orEmpty()
        for (effectClip in effectClipList) {
            val fx = VideoFx()
            val res = VideoFxRes()
            val effectListItem = effectClip.effectListItem
            fx.resId = effectListItem?.effectInfo?.effectId
            fx.id = effectListItem?.effectInfo?.buildId
            // Must run before the trim points are read below, since it rewrites them on
            // effectClip.
            alignEffectClipToTrim(info, effectClip)
            fx.inPoint = effectClip.getSpeedTimeTrimIn()
            fx.outPoint = effectClip.getSpeedTimeTrimOut()
            fx.duration = effectClip.getDuration()
            fx.isPreset = effectClip.isPreset()
            fx.bindClipId = effectClip.appendBClipId

            res.videoFxid = effectListItem?.effectInfo?.effectId
            res.color = effectClip.color
            res.name = effectListItem?.effectInfo?.name
            res.path = effectListItem?.effectInfo?.path
            res.lic = effectListItem?.effectInfo?.lic
            res.type = effectClip.effectType
            resList.add(res)
            // Assigned inside the loop, so with no effect clips resources.videoFxRes keeps
            // whatever value it had before.
            resources.videoFxRes = resList
            fxList.add(fx)
        }
        return fxList
    }

    // Moves the effect clip's trim points so they are relative to the trimmed clip range
    private fun alignEffectClipToTrim(info: EditVideoInfo, clip: EditEffectClip) {
        val bClipList = info.getBClipList()
        val leadingTrim = EditUtil.getLeadingTrim(bClipList)
        val tailTrim = EditUtil.getTailTrim(bClipList)

        // When the leading trim exceeds the stand-time start, both starts become 0. Otherwise the
        // stand start is divided by the play rate and shifted by the leading trim: stand 4000,
        // rate 2 and leading 500 give speed 1500 and stand 3000.
        if (leadingTrim > clip.getStandTimeTrimIn()) {
            // 特效起点落在被裁掉的开头部分内，起点置为 0
            clip.setStandTimeTrimIn(0)
            clip.setSpeedTimeTrimIn(0)
        } else {
            // Computed in float, and toLong truncates toward zero when the results are stored.
            val trimIn = (clip.getStandTimeTrimIn() * 1.0f / clip.getPlayRate() - leadingTrim)
            clip.setStandTimeTrimIn((clip.getPlayRate() * trimIn).toLong())
            clip.setSpeedTimeTrimIn(trimIn.toLong())
        }

        // When the tail trim exceeds the stand end, the end shifts like the start: stand 10000,
        // rate 2 and leading 500 give speed 4500 and stand 9000. Otherwise the end becomes
        // tailTrim minus leadingTrim: tail 8000 and leading 500 give speed 7500 and stand 15000.
        if (tailTrim > clip.getStandTimeTrimOut()) {
            val standTrimOut = (clip.getStandTimeTrimOut() * 1.0f / clip.getPlayRate() - leadingTrim)
            clip.setStandTimeTrimOut((clip.getPlayRate() * standTrimOut).toLong())
            clip.setSpeedTimeTrimOut(standTrimOut.toLong())
        } else {
            val trimOut = (tailTrim - leadingTrim)
            clip.setStandTimeTrimOut((clip.getPlayRate() * trimOut).toLong())
            clip.setSpeedTimeTrimOut(trimOut)
        }
    }

    /**
     * Converts each effect clip into a VideoFx and a matching VideoFxRes, in the same order, using
     * the stored speed-time trim points without realigning them.
     */
    @JvmStatic
    fun getEffectVideoFxs(info: EditVideoInfo, resources: TimelineResources): MutableList<VideoFx> {
        val fxList = mutableListOf<VideoFx>()
        val resList = mutableListOf<VideoFxRes>()
        val effectClipList = info.getEffectClipList().orEmpty()
        for (effectClip in effectClipList) {
            val fx = VideoFx()
            val res = VideoFxRes()
            val effectListItem = effectClip.effectListItem
            fx.resId = effectListItem?.effectInfo?.effectId
            fx.id = effectListItem?.effectInfo?.buildId
            fx.inPoint = effectClip.getSpeedTimeTrimIn()
            fx.outPoint = effectClip.getSpeedTimeTrimOut()
            fx.duration = effectClip.getDuration()
            fx.isPreset = effectClip.isPreset()
            fx.bindClipId = effectClip.appendBClipId

            res.videoFxid = effectListItem?.effectInfo?.effectId
            res.color = effectClip.color
            res.name = effectListItem?.effectInfo?.name
            res.path = effectListItem?.effectInfo?.path
            res.lic = effectListItem?.effectInfo?.lic
            res.type = effectClip.effectType
            resList.add(res)
            // As in the media-clip variant, it is assigned only when there is at least one effect
            // clip.
            resources.videoFxRes = resList
            fxList.add(fx)
        }
        return fxList
    }

    @JvmStatic
    fun getFilterVideoFxs(info: EditVideoInfo, resources: TimelineResources): MutableList<VideoFilter> {
        val videoFilterList = mutableListOf<VideoFilter>()
        val videoFilter = VideoFilter()
        val filterInfo = info.filterInfo ?: return videoFilterList
        // resId and FilterRes.id both come from getId, which links the track entry to its
        // resource.
        videoFilter.resId = filterInfo.getId().toString()
        videoFilter.filterId = filterInfo.filter_id.toString()
        videoFilter.inPoint = filterInfo.inPoint
        videoFilter.outPoint = filterInfo.outPoint
        videoFilter.density = filterInfo.filter_intensity
        videoFilter.filterType = filterInfo.getFilterType()
        videoFilterList.add(videoFilter)

        val filterRes = FilterRes()
        filterRes.path = filterInfo.filter_path
        filterRes.lic = filterInfo.filter_lic
        filterRes.id = filterInfo.getId().toString()
        filterRes.type = filterInfo.filter_type.toString()
        filterRes.name = filterInfo.filter_name
        val filterResList = mutableListOf<FilterRes>()
        filterResList.add(filterRes)
        resources.filterRes = filterResList
        return videoFilterList
    }

    @JvmStatic
    fun getTransitionVideoFxs(info: EditVideoInfo, resources: TimelineResources): MutableList<VideoTransition> {
        val videoTransitionList = mutableListOf<VideoTransition>()
        val transitionResList = mutableListOf<VideoTransitionRes>()
        val transitionInfoList = info.transitionInfoList.orEmpty()
        for (transitionInfo in transitionInfoList) {
            val videoTransition = VideoTransition()
            // resId and transitionRes.transId both hold transitionUUID, which links them; the
            // track's transId holds selectId instead.
            videoTransition.resId = transitionInfo.transitionUUID
            videoTransition.transId = transitionInfo.selectId.toString()
            // The previous and next BClip ids mark the clip boundary where the transition sits.
            videoTransition.preBClipId = transitionInfo.preBClipId
            videoTransition.nextBClipId = transitionInfo.nextBClipId
            videoTransition.nextBClipId = transitionInfo.nextBClipId

            val transitionRes = VideoTransitionRes()
            transitionRes.transId = transitionInfo.transitionUUID
            transitionRes.lic = transitionInfo.transitionFileLic
            transitionRes.path = transitionInfo.transitionFile

            videoTransitionList.add(videoTransition)
            transitionResList.add(transitionRes)
        }
        resources.transitionRes = transitionResList
        return videoTransitionList
    }
}
