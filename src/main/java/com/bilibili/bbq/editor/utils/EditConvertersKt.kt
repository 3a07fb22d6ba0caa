/*
 * Converts an EditVideoInfo editing session into a single-timeline EditData. toEditData rejects a
 * session without clips and fills metadata through four helpers, each of which creates the
 * metadata object if it is missing. It then builds one main video track from the clips and adds
 * effects and sticker tracks from EditDataConverter. It adds up to two audio tracks: one for the
 * passed AudioRes and one for the editor's music list. alignMusicToClips rewrites each BMusic in
 * place, so the music list reads differently after a conversion.
 */
package com.bilibili.bbq.editor.utils

import android.os.Bundle
import android.text.TextUtils
import app.common.CollectionUtils
import app.common.EditDataConverter
import com.bilibili.bbq.core.extension.isNotNull
import com.bilibili.bbq.editor.bean.AudioFileClip
import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.bean.CommonAudioFileTrack
import com.bilibili.bbq.editor.bean.EditData
import com.bilibili.bbq.editor.bean.EditMetadata
import com.bilibili.bbq.editor.bean.GraphicTrack
import com.bilibili.bbq.editor.bean.Timeline
import com.bilibili.bbq.editor.bean.TimelineProperty
import com.bilibili.bbq.editor.bean.TimelineResources
import com.bilibili.bbq.editor.bean.VideoClip
import com.bilibili.bbq.editor.bean.VideoRes
import com.bilibili.bbq.editor.bean.VideoTrack
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import kotlin.math.abs

/**
 * Keys and values written into metadata.description; "create" is always set, to "template" or
 * "achieve".
 */
private val METADATA_DESCRIPTION_CREATE = "create"
private val METADATA_DESCRIPTION_CREATE_VALUE_TEMPLATE = "template"
private val METADATA_DESCRIPTION_CREATE_VALUE_ACHIEVE = "achieve"
private val METADATA_DESCRIPTION_TEMPLATE_ID = "templateId"

/**
 * Throws IllegalArgumentException when bClipList is null or empty; otherwise returns EditData
 * holding exactly one timeline.
 */
fun EditVideoInfo.toEditData(
    res: AudioRes?,
    topics: String?,
    bundle: Bundle?,
    bean: TemplateThemeBean?
): EditData {

    val bClipList = bClipList
    if (bClipList.isNullOrEmpty()) {
        throw IllegalArgumentException("has no clip in $this")
    }
    val editData = EditData()

    // fillTemplateMetadata runs after copyBundleToMetadata, so its "create" and "templateId"
    // entries overwrite bundle entries with the same keys.
    setMusicMetadata(res, editData)
    parseTopics(topics, editData)
    copyBundleToMetadata(bundle, editData)
    fillTemplateMetadata(editData, bean)

    val timeline = Timeline()
    val mainTrack = VideoTrack()
    val graphicTracks = ArrayList<GraphicTrack>()
    val resource = TimelineResources()
    val videoResList = ArrayList<VideoRes>()
    val timeLines = ArrayList<Timeline>()
    val videoClipList = ArrayList<VideoClip>()
    // Each clip yields a VideoClip and a VideoRes with the same id, so a clip's resId finds its
    // resource.
    for (clip in bClipList) {
        videoClipList.add(clip.toVideoClip())
        videoResList.add(clip.toVideoRes())
    }
    mainTrack.videoClips = videoClipList
    // The main track stays first in graphicTracks; sticker tracks are appended after it.
    graphicTracks.add(mainTrack)
    timeline.graphicTracks = graphicTracks
    timeline.property = getTimelineProperty()
    resource.videoRes = videoResList
    timeline.resource = resource
    mainTrack.fx = EditDataConverter
            .getMediaClipVideoFxs(this, timeline.resource)
    timeline.graphicTracks.addAll(EditDataConverter
            .getStickerTracks(this, timeline.resource))
    // The loop below covers every entry already in audioRes, not just res, so each one becomes a
    // full-length clip at speed 1 and volume 0.5.
    if (isNotNull(res)) {
        if (timeline.resource.audioRes == null) {
            timeline.resource.audioRes = ArrayList()
        }
        timeline.resource.audioRes.add(res)
        val audioFileTrack = CommonAudioFileTrack()
        audioFileTrack.audioClips = ArrayList()
        var fileDuration: Long = 0
        for (i in 0 until timeline.resource.audioRes.size) {
            val audioResInner = timeline.resource.audioRes[i]
            val audioFileClip = AudioFileClip()
            audioFileClip.resId = audioResInner.bgmId
            audioFileClip.inPoint = 0
            audioFileClip.outPoint = audioResInner.duration
            audioFileClip.speedRate = 1f
            audioFileClip.rightVolume = 0.5f
            audioFileClip.leftVolume = audioFileClip.rightVolume
            audioFileClip.mute = false
            audioFileClip.duration = audioResInner.duration
            audioFileTrack.audioClips.add(audioFileClip)
            // The track duration is the sum of resource durations, e.g. 30000 and 15000 give
            // 45000.
            fileDuration += audioResInner.duration
        }
        audioFileTrack.duration = fileDuration
        audioFileTrack.inPoint = 0
        audioFileTrack.outPoint = audioFileTrack.duration
        audioFileTrack.mute = false
        if (timeline.audioTracks == null) {
            timeline.audioTracks = ArrayList()
        }
        timeline.audioTracks.add(audioFileTrack)
    }
    timeLines.add(timeline)
    editData.timelines = timeLines
    editData.property = EditDataConverter
            .getMediaClipEditDataProperty(this)

    // A second audio track is built from the editor's music list, independent of the track for
    // res.
    if (isNotNull(editorMusicInfo)
            && editorMusicInfo.bMusicList != null
            && editorMusicInfo.bMusicList.isNotEmpty()) {
        if (timeline.resource.audioRes == null) {
            timeline.resource.audioRes = ArrayList()
        }
        //处理赋值浏览音乐信息
        val musicResStart = timeline.resource.audioRes.size
        for (m in editorMusicInfo.bMusicList) {
            // bgmId is not set here, and duration copies totalTime before alignMusicToClips
            // changes it.
            val audioResInner = AudioRes()
            audioResInner.duration = m.totalTime
            audioResInner.path = m.localPath
            audioResInner.name = m.musicName
            timeline.resource.audioRes.add(audioResInner)
        }

        val audioFileTrack = CommonAudioFileTrack()
        audioFileTrack.audioClips = ArrayList()
        var fileDuration: Long = 0

        if (CollectionUtils.isNotEmpty(editorMusicInfo.bMusicList)) {
            // Must run before the clip fields are read, so clips get positions shifted to the
            // trimmed video.
            alignMusicToClips(this, editorMusicInfo.bMusicList)

            for (j in 0 until editorMusicInfo.bMusicList.size) {

                val audioFileClip = AudioFileClip()

                val music = editorMusicInfo.bMusicList[j]

                val audioResInner = timeline.resource.audioRes[musicResStart + j]
                if (audioResInner != null) {
                    audioFileClip.resId = audioResInner.bgmId
                }
                audioFileClip.inPoint = music.inPoint
                audioFileClip.outPoint = music.outPoint
                audioFileClip.speedRate = music.playRate.toFloat()
                audioFileClip.rightVolume = 0.5f
                audioFileClip.leftVolume = audioFileClip.rightVolume
                audioFileClip.mute = false
                audioFileClip.trimIn = music.trimIn
                audioFileClip.trimOut = music.trimOut
                audioFileClip.isPreset = music.isPreset
                audioFileClip.duration = music.totalTime
                audioFileClip.bindVideoClipId = music.appendBClipId
                audioFileTrack.audioClips.add(audioFileClip)
                // Sums outPoints rather than clip lengths, so the track duration is the furthest
                // end only when clips do not overlap.
                fileDuration += audioFileClip.outPoint
            }

        }
        audioFileTrack.duration = fileDuration
        audioFileTrack.inPoint = 0
        audioFileTrack.outPoint = audioFileTrack.duration
        audioFileTrack.mute = false
        if (timeline.audioTracks == null) {
            timeline.audioTracks = ArrayList()
        }
        timeline.audioTracks.add(audioFileTrack)
    }

    return editData
}

/**
 * 根据视频片段首尾的裁剪，调整音乐的入点、出点、裁剪范围和总时长
 */
private fun alignMusicToClips(info: EditVideoInfo, musicList: ArrayList<BMusic>) {
    // Worked case with playRate 1: leadingTrim 1000, tailTrim 9000, music inPoint 500, trimIn 0
    // gives trimOut 8500, outPoint 8000, inPoint 0, trimIn 500, totalTime 8000.
    val leadingTrim = EditUtil.getLeadingTrim(info.bClipList)
    val tailTrim = EditUtil.getTailTrim(info.bClipList)
    for (m in musicList) {
        // The originals are kept because the fields are overwritten below; the trimOut step still
        // reads the old trimIn, since trimIn changes later.
        val musicInPoint = m.inPoint
        val musicOutPoint = m.outPoint
        val musicTrimIn = m.trimIn
        //去掉尾部视频片段后面音乐部分
        if (tailTrim > musicInPoint) {
            m.trimOut = ((tailTrim - musicInPoint) * m.playRate + m.trimIn).toLong()
            m.outPoint = tailTrim - leadingTrim
        } else {
            //后面没有音乐了
            m.outPoint = 0
        }
        //去掉视频前面部分
        if (leadingTrim >= musicInPoint) {
            m.inPoint = 0
            m.trimIn = (abs(leadingTrim - musicInPoint) * m.playRate + m.trimIn).toLong()
        } else {
            m.inPoint = musicInPoint - leadingTrim
            m.trimIn = musicTrimIn
        }
        // Converts the source span back to timeline time by dividing by playRate, e.g. 6000 at
        // rate 2 gives 3000.
        m.totalTime = (((m.trimOut - m.trimIn) * 1.0f) / m.playRate).toLong()
    }
}


/**
 * With a template bean, records "template", its id and its title; without one, records only
 * "achieve".
 */
private fun fillTemplateMetadata(editData: EditData, bean: TemplateThemeBean?) {
    if (editData.metadata == null) {
        editData.metadata = EditMetadata()
    }
    if (bean != null) {
        //是模板
        editData.metadata.description[METADATA_DESCRIPTION_CREATE] = METADATA_DESCRIPTION_CREATE_VALUE_TEMPLATE
        editData.metadata.description[METADATA_DESCRIPTION_TEMPLATE_ID] = bean.id.toString()
        editData.metadata.title = bean.title.toString()
    } else {
        editData.metadata.description[METADATA_DESCRIPTION_CREATE] = METADATA_DESCRIPTION_CREATE_VALUE_ACHIEVE
    }
}

/**
 * Copies only entries whose getString result is non-empty; a non-string value reads as null
 * through Bundle.getString and is skipped.
 */
private fun copyBundleToMetadata(bundle: Bundle?, editData: EditData) {
    if (bundle != null) {
        if (editData.metadata == null) {
            editData.metadata = EditMetadata()
        }
        val keys = bundle.keySet()
        val keyIterator = keys.iterator()
        while (keyIterator.hasNext()) {
            val key = keyIterator.next()
            val value = bundle.getString(key)
            if (!TextUtils.isEmpty(value)) {
                if (editData.metadata != null && editData.metadata.description != null) {
                    editData.metadata.description[key] = value
                }
            }
        }
    }
}


/**
 * Splits on single spaces and keeps tokens starting with "#", e.g. "#a b  #c" gives "#a" and "#c";
 * the empty token from the double space is dropped.
 */
private fun parseTopics(tagStr: String?, editData: EditData) {
    if (!tagStr.isNullOrEmpty()) {
        val strs = Regex(" ").split(tagStr).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (strs.isNotEmpty()) {
            if (editData.metadata == null) {
                editData.metadata = EditMetadata()
            }
            if (editData.metadata.topics == null) {
                editData.metadata.topics = ArrayList()
            }
            for (topic in strs) {
                if (!TextUtils.isEmpty(topic) && topic.startsWith("#")) {
                    // Topics are appended without deduplication, so a repeated tag is stored
                    // twice.
                    editData.metadata.topics.add(topic)
                }
            }
        }
    }
}


/**
 * A null res leaves the metadata untouched, including whether it exists.
 */
private fun setMusicMetadata(res: AudioRes?, editData: EditData) {
    if (res != null) {
        if (editData.metadata == null) {
            editData.metadata = EditMetadata()
        }
        editData.metadata.musicName = res.name
        editData.metadata.musicId = res.bgmId
    }
}

/**
 * trim values come from startTime/endTime and in/out from the original times; duration is the trim
 * span, e.g. 2000 to 7000 gives 5000, not divided by speed.
 */
fun BClip.toVideoClip(): VideoClip {
    val clip = VideoClip()
    clip.resId = this.id
    clip.trimIn = this.startTime
    clip.trimOut = this.endTime
    clip.inPoint = this.originalStartTime
    clip.outPoint = this.originalEndTime
    clip.duration = clip.trimOut - clip.trimIn
    clip.resType = this.clipMediaType
    clip.speedRate = this.playRate
    clip.isPreset = this.isPreset
    clip.mute = this.isMute
    return clip
}

/**
 * Pairs the clip id with its source video path, matching resId in toVideoClip.
 */
fun BClip.toVideoRes(): VideoRes {
    var resInside = VideoRes()
    resInside.id = this.id
    resInside.path = this.bVideo.videoPath
    return resInside
}

/**
 * The target size is the width and height from pictureRatioInfo.
 */
fun EditVideoInfo.getTimelineProperty(): TimelineProperty {
    var property = TimelineProperty()
    property.targetWidth = this.pictureRatioInfo.width
    property.targetHeight = this.pictureRatioInfo.height
    return property
}
