/*
 * Moves editing data between the editor's own model (BClip sequences, music, recordings, captions,
 * stickers, effects, transitions, filters) and the SDK's timeline and tracks, keeping no state of
 * its own. Re-timing methods turn positions stored relative to one source clip into positions on
 * the joined sequence by summing the lengths of the clips before it, in getDuration(false) or
 * getDuration(true) units. The set and apply methods then clear what a track or timeline holds and
 * rebuild it from those lists. For example, adjustEffectClipTime fills the copy times that
 * setEffectToTimeline reads. Items are tied back to data through attachments: bclip_id on clips,
 * FX_TYPE on clip fx, caption_info, key_sticker_object and key_effect_object.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import app.common.CollectionUtils;
import app.common.EffectHelper;
import app.common.LineBreakUtils;
import app.common.MediaFileInfo;
import app.common.VideoEngine;
import app.common.EditorUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.caption.BPointF;
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionInfo;
import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip;
import com.bilibili.bbq.ms.picture.SceneFxInfo;
import com.bilibili.bbq.ms.picture.Transform2DFxInfo;
import com.bilibili.bbq.ms.record.RecordInfo;
import com.bilibili.bbq.utils.misc.ApplicationCacheUtils;
import com.bilibili.bbq.utils.misc.PropertieUtils;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditUtil {
    /**
     * Writes stored 2D transforms onto the track's clips. Each clip's bclip_id attachment is
     * looked up in the list, and the first info with that id is passed to updateTransform2DFx.
     * Clips with no matching info keep their current transform. Returns false for an empty list,
     * and also at the first clip with no id, after the clips before it were already updated, so
     * the result does not tell whether anything was applied.
     */
    public static boolean applyTransform2DFxInfos(NvsVideoTrack nvsVideoTrack, List<Transform2DFxInfo> transform2DFxInfos) {
        if (VideoEditUtils.isListEmpty(transform2DFxInfos)) {
            return false;
        }
        for (int i = 0; i < nvsVideoTrack.getClipCount(); i++) {
            NvsVideoClip videoClip = nvsVideoTrack.getClipByIndex(i);
            // A missing clip at an index is passed over rather than ending the loop.
            if (videoClip == null) {
                continue;
            }
            String bClipId = (String) videoClip.getAttachment("bclip_id");
            // One clip without an id stops the whole pass, and the clips after it are not updated.
            if (TextUtils.isEmpty(bClipId)) {
                BLog.e("EditUtil", "transform2DFxInfo bClipId is null or empty");
                return false;
            }
            // 只应用第一个匹配的变换信息
            for (Transform2DFxInfo transform2DFxInfo : transform2DFxInfos) {
                if (bClipId.equals(transform2DFxInfo.bClipId)) {
                    updateTransform2DFx(videoClip, transform2DFxInfo.scaleValueX, transform2DFxInfo.scaleValueY, transform2DFxInfo.rotateAngle, transform2DFxInfo.transX, transform2DFxInfo.transY);
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Gives matching clips a Storyboard scene fx read from the scene asset folder: type 1 uses
     * pull_in.xml, type 2 uses pull_out.xml, and any other type only removes the old scene fx. A
     * non-empty bClipId limits the work to the clip with that id; null or empty means every clip
     * whose id appears in the list. Returns false only for null arguments, so true does not mean
     * any clip matched.
     */
    public static boolean setSceneFxInTimeline(final Context context, final NvsVideoTrack nvsVideoTrack, final List<SceneFxInfo> sceneFxInfoList, String bClipId) {
        if (context == null || nvsVideoTrack == null || sceneFxInfoList == null) {
            BLog.e("EditUtil", "setSceneInTimeLine failed context is " + context + ", nvsVideoTrack is " + nvsVideoTrack + ", sceneFxInfoList is " + sceneFxInfoList);
            return false;
        }

        final int clipNum = nvsVideoTrack.getClipCount();

        for (int i = 0; i < clipNum; i++) {
            NvsVideoClip videoClip = nvsVideoTrack.getClipByIndex(i);

            String nvsVideoClipId = (String) videoClip.getAttachment("bclip_id");

            for (SceneFxInfo sceneFxInfo : sceneFxInfoList) {
                // When a single clip is targeted, every info is skipped for the other clips before
                // the per-info id test below.
                if (!TextUtils.isEmpty(bClipId)) {
                    if (!TextUtils.equals(bClipId, nvsVideoClipId)) {
                        continue;
                    }
                }

                // A clip with no bclip_id attachment never matches, because equals against null is
                // false.
                if (!sceneFxInfo.bClipId.equals(nvsVideoClipId)) {
                    continue;
                }

                // 判断转场前后文是否存在
                long effectDuration = videoClip.getOutPoint() - videoClip.getInPoint();

                if (nvsVideoTrack.getTransitionBySourceClipIndex(i) != null) {
                    effectDuration += 500000L;
                }

                if (i - 1 >= 0 && nvsVideoTrack.getTransitionBySourceClipIndex(i - 1) != null) {
                    effectDuration += 500000L;
                }

                // Clears the scene fx added on an earlier call (the first fx tagged FX_TYPE_SCENE)
                // before adding a new one. When several infos name the same clip, each one removes
                // what the previous one added, so the last matching info decides the result.
                removeFxByType(videoClip, "FX_TYPE_SCENE");

                switch (sceneFxInfo.type) {
                    case 1:
                        String pullInFileContent = AssetFileReader.readAssetFile(context, "pull_in.xml", "scene");
                        if (!TextUtils.isEmpty(pullInFileContent)) {
                            // The template holds the placeholder dynamicLength, which is replaced
                            // by the computed length divided by 1000 and cut to int; the 4000000
                            // example becomes 4000. An empty asset string adds nothing, although
                            // the old scene fx has already been removed.
                            pullInFileContent = pullInFileContent.replace("dynamicLength", String.valueOf((int) (effectDuration / 1000)));
                            NvsVideoFx nvsVideofx = videoClip.appendBuiltinFx("Storyboard");
                            nvsVideofx.setStringVal("Description String", pullInFileContent);
                            // The FX_TYPE tag is what removeFxByType matches on the next call;
                            // without it the old storyboard would stay and a second one would
                            // stack on it.
                            nvsVideofx.setAttachment("FX_TYPE", "FX_TYPE_SCENE");
                        }
                        break;
                    case 2:
                        String pullOutFileContent = AssetFileReader.readAssetFile(context, "pull_out.xml", "scene");
                        if (!TextUtils.isEmpty(pullOutFileContent)) {
                            pullOutFileContent = pullOutFileContent.replace("dynamicLength", String.valueOf((int) (effectDuration / 1000)));
                            NvsVideoFx nvsVideofx = videoClip.appendBuiltinFx("Storyboard");
                            nvsVideofx.setStringVal("Description String", pullOutFileContent);
                            nvsVideofx.setAttachment("FX_TYPE", "FX_TYPE_SCENE");
                        }

                    default:
                        break;
                }
            }
        }

        return true;
    }

    /**
     * 更新变换特效
     *
     * @param videoClip   编辑使用的videoclip
     * @param scaleValueX x方向缩放参数
     * @param scaleValueY y方向缩放参数
     * @param angleValue  旋转参数
     * @param tranX       x方向平移参数
     * @param tranY       y方向平移参数
     */
    public static void updateTransform2DFx(NvsVideoClip videoClip, double scaleValueX, double scaleValueY, double angleValue, double tranX, double tranY) {
        if (videoClip == null) {
            BLog.e("EditUtil", "updateTransform2DFx:videoClip==null");
            return;
        }

        //遍历clip 查找所有is_transform_2d 滤镜，存在则修改，不存在则添加特效
        int selectIndex = -1;
        int fxCount = videoClip.getFxCount();
        for (int j = 0; j < fxCount; j++) {
            NvsVideoFx nvsFx = videoClip.getFxByIndex(j);
            // Only fx of type 0 are compared by builtin name, and the first Transform 2D found is
            // reused, so at most one is edited per call.
            if (nvsFx.getVideoFxType() == 0 && nvsFx.getBuiltinVideoFxName().equals("Transform 2D")) {
                selectIndex = j;
                break;
            }
        }

        // When there is no Transform 2D yet, one is appended; a failed append leaves the clip
        // untouched.
        if (selectIndex == -1) {
            NvsVideoFx nvsVideoFx = videoClip.appendBuiltinFx("Transform 2D");
            if (nvsVideoFx == null) {
                BLog.e("EditUtil", "videoClip.appendBuiltinFx(MS_TRANSFORM_2D) fail");
                return;
            }
            // The appended fx is the last in the clip's list, so its index is the count minus one.
            selectIndex = videoClip.getFxCount() - 1;
        }
        NvsVideoFx nvsFx = videoClip.getFxByIndex(selectIndex);
        // All five values are written every time, so a caller changing one must pass the other
        // four as they are.
        nvsFx.setFloatVal("Scale X", scaleValueX);
        nvsFx.setFloatVal("Scale Y", scaleValueY);
        nvsFx.setFloatVal("Rotation", angleValue);
        nvsFx.setFloatVal("Trans X", tranX);
        nvsFx.setFloatVal("Trans Y", tranY);
    }

    /**
     * Places each background music item on the joined sequence. It finds the clip whose id equals
     * the music's appendBClipId, sums getDuration(false) of the clips before it and adds
     * clipStandInPoint to get inPoint. It then sets trimOut and outPoint from totalTime, and
     * finally divides totalTime by playRate in place. Music with no matching clip keeps its old
     * values.
     */
    public static void adjustMusicInPoints(EditorMusicInfo editorMusicInfo, List<BClip> clips) {
        long oldOriginDuration = getTotalDuration(clips, true);
        long oldSpeedDuration = getTotalDuration(clips, false);

        List<BMusic> needDeleteList = new ArrayList<>();

        // Nothing changes when either list is empty.
        if (VideoEditUtils.isListEmpty(editorMusicInfo.bMusicList) || VideoEditUtils.isListEmpty(clips)) {
            return;
        }

        for (int i = 0; i < editorMusicInfo.bMusicList.size(); i++) {
            BMusic bMusic = editorMusicInfo.bMusicList.get(i);

            // The running start restarts at 0 for every music item, since each one is placed on
            // its own.
            long oldStartStandardTime = 0;

            for (BClip bClip : clips) {
                if (matchesMusic(bClip, bMusic)) {
                    // Example: one clip of getDuration(false) 5000000 before the matched clip,
                    // with clipStandInPoint 1000000, totalTime 8000000 and playRate 2, gives
                    // inPoint 6000000, trimOut 8000000, outPoint 14000000 and then totalTime
                    // 4000000.
                    long oldInPointStandardTime = oldStartStandardTime + bMusic.clipStandInPoint;

                    getSpeedTimeAt(oldInPointStandardTime, clips);

                    bMusic.inPoint = oldInPointStandardTime;
                    bMusic.trimIn = bMusic.trimIn;
                    bMusic.trimOut = bMusic.totalTime;
                    // outPoint uses totalTime before the division on the next line; swapping the
                    // two lines would shorten it.
                    bMusic.outPoint = bMusic.inPoint + bMusic.totalTime;
                    // totalTime is rescaled in place, so each further call divides it again.
                    bMusic.totalTime = (long) ((double) (1.0f * bMusic.totalTime) / bMusic.playRate);
                    break;
                } else {
                    // Only clips before the match add to the start, because the loop leaves at the
                    // first match.
                    oldStartStandardTime += bClip.getDuration(false);
                }
            }
        }
    }

    /**
     * Keeps the recordings that still fit the current clips and gives them sequence positions. A
     * record survives only if its clip still exists, its capture time lies in that clip's
     * start-to-end range, and its span on the sequence is at least 1000000 after clamping to the
     * total length. It must also not be the later record of an overlapping pair. Survivors get
     * inPoint and outPoint rewritten in place. The input list itself is not resized. Returns null
     * when either list is empty.
     */
    public static List<RecordInfo> filterRecordInfos(List<RecordInfo> recordInfos, List<BClip> bClips) {
        if (VideoEditUtils.isListEmpty(recordInfos) || VideoEditUtils.isListEmpty(bClips)) {
            return null;
        }

        //find valid recordInfo list
        List<RecordInfo> tempValidRecordInfoList = new ArrayList<>();
        for (RecordInfo recordInfo : recordInfos) {
            // Records without a clip id are logged and dropped.
            if (TextUtils.isEmpty(recordInfo.bClipID)) {
                BLog.e("EditUtil", "wtf recordInfo.bClipID is null or empty");
                continue;
            }
            for (BClip bClip : bClips) {
                if (recordInfo.bClipID.equals(bClip.id)) {
                    // Both bounds are inclusive, so a capture exactly at endTime is kept.
                    if (recordInfo.capTimeInVideo >= bClip.getStartTime() && recordInfo.capTimeInVideo <= bClip.getEndTime()) {
                        tempValidRecordInfoList.add(recordInfo);
                        break;
                    }
                }
            }
        }

        // The clamp limit is the sum of getDuration(true) over all clips, the same units the
        // inPoint below is built from.
        long totalDurationStandardTime = 0;

        for (int i = 0; i < bClips.size(); i++) {
            BClip bClip = bClips.get(i);

            totalDurationStandardTime += bClip.getDuration(true);
        }

        List<RecordInfo> invalidCurrentRecordInfoList = new ArrayList<>();

        for (int i = 0; i < tempValidRecordInfoList.size(); i++) {
            RecordInfo recordInfo = tempValidRecordInfoList.get(i);

            boolean invalidRecord = false;

            int beforeTotalDurationSpeedTime = 0;
            for (int j = 0; j < bClips.size(); j++) {
                BClip bClip = bClips.get(j);

                if (bClip.id.equals(recordInfo.bClipID)) {
                    // The position inside the clip is the offset from the clip's startTime divided
                    // by playRate, added to the getDuration(true) lengths of the earlier clips.
                    // Example: earlier clips total 4000000, startTime 1000000, capTimeInVideo
                    // 3000000 and playRate 2 give inPoint 4000000 + 1000000 = 5000000. With
                    // capTimeDuration 2500000 and a total of 6000000, outPoint is 6000000.
                    long currentSpeedDuration = (long) ((recordInfo.capTimeInVideo - bClip.getStartTime()) / bClip.playRate);

                    long inPoint = beforeTotalDurationSpeedTime + currentSpeedDuration;
                    long outPoint = Math.min(inPoint + recordInfo.capTimeDuration, totalDurationStandardTime);

                    // 太短的录音不更新时间，标记为无效
                    if (outPoint - inPoint < 1000000) {
                        invalidRecord = true;
                    } else {
                        recordInfo.inPoint = inPoint;
                        recordInfo.outPoint = outPoint;
                    }

                    break;
                } else {
                    beforeTotalDurationSpeedTime += bClip.getDuration(true);
                }
            }

            if (invalidRecord) {
                invalidCurrentRecordInfoList.add(recordInfo);
            }

        }

        // Sorting by inPoint lets overlap be checked between neighbors only.
        Collections.sort(tempValidRecordInfoList, new Comparator() {
            public int compare(Object o1, Object o2) {
                RecordInfo recordInfo1 = (RecordInfo) o1;
                RecordInfo recordInfo2 = (RecordInfo) o2;
                return compareInPoint(recordInfo1, recordInfo2);
            }

            public int compareInPoint(RecordInfo recordInfo1, RecordInfo recordInfo2) {
                return (int) (recordInfo1.inPoint - recordInfo2.inPoint);
            }
        });

        for (int i = 0; i < tempValidRecordInfoList.size(); i++) {
            RecordInfo recordInfo1 = tempValidRecordInfoList.get(i);
            RecordInfo recordInfo2 = null;

            // The last record has no successor and cannot be marked here.
            if (i + 1 <= tempValidRecordInfoList.size() - 1) {
                recordInfo2 = tempValidRecordInfoList.get(i + 1);
            }

            boolean invalidRecord = false;
            // Touching counts as overlap: an outPoint equal to the next inPoint drops the later
            // record. A record already marked still acts as the earlier half of the next pair,
            // because removal happens only after all checks.
            if (recordInfo2 != null && recordInfo1.outPoint >= recordInfo2.inPoint) {
                invalidRecord = true;
            }

            if (invalidRecord) {
                invalidCurrentRecordInfoList.add(recordInfo2);
            }
        }

        // A record marked twice is removed once; the second remove finds nothing.
        for (RecordInfo invalidRecordInfo : invalidCurrentRecordInfoList) {
            tempValidRecordInfoList.remove(invalidRecordInfo);
        }

        return tempValidRecordInfoList;
    }

    /**
     * Removes only the first fx whose FX_TYPE attachment equals fxType and stops there, so the
     * loop index never has to shift after a removal. Fx without the attachment never match. fxType
     * must not be null.
     */
    public static void removeFxByType(NvsVideoClip videoClip, String fxType) {
        if (videoClip == null) {
            return;
        }

        int fxCount = videoClip.getFxCount();
        for (int i = 0; i < fxCount; i++) {
            NvsVideoFx nvsVideoFx = videoClip.getFxByIndex(i);
            String attachedType = (String) nvsVideoFx.getAttachment("FX_TYPE");
            if (fxType.equals(attachedType)) {
                videoClip.removeFx(i);
                break;
            }
        }
    }

    /**
     * Re-times one effect from its position inside its clip to the joined sequence. The clip is
     * found by appendBClipId, and the new standard trim-in is the getDuration(false) sum of the
     * clips before it plus getClipStandTimeTrimIn. The speed trim-in divides that by the effect's
     * own playRate, and both trim-outs add getDuration. The origin and copy trim times are set
     * equal to the standard ones. An effect with no matching clip is left as it was.
     */
    public static void adjustEffectClipTime(EditEffectClip editEffectClip, List<BClip> bClips) {
        long oldOriginDuration = getTotalDuration(bClips, true);

        long oldStartStandardTime = 0;
        for (BClip bClip : bClips) {
            if (matchesEffectClip(bClip, editEffectClip)) {
                //本轮计算需要的老的视频复用起点
                editEffectClip.checkTime("EditUtil before: ");

                //真实的新的位置
                long oldInPointStandardTime = oldStartStandardTime + editEffectClip.getClipStandTimeTrimIn();
                // Example: earlier clips total 3000000, getClipStandTimeTrimIn 500000, playRate 2
                // and duration 1000000 give standard times 3500000 to 4500000 and speed times
                // 1750000 to 2750000.
                long oldInPointSpeedTime = (long) ((1.0f * oldInPointStandardTime) / editEffectClip.getPlayRate());

                //整理数据
                editEffectClip.setStandTimeTrimIn(oldInPointStandardTime);
                editEffectClip.setSpeedTimeTrimIn(oldInPointSpeedTime);

                long outPoint = oldInPointStandardTime + editEffectClip.getDuration();
                long outPointSpeedTime = oldInPointSpeedTime + editEffectClip.getDuration();
                editEffectClip.setStandTimeTrimOut(outPoint);

                editEffectClip.setSpeedTimeTrimOut(outPointSpeedTime);

                editEffectClip.setClipOriginTimeTrimIn(editEffectClip.getStandTimeTrimIn());
                editEffectClip.setClipOriginTimeTrimOut(editEffectClip.getStandTimeTrimOut());

                editEffectClip.setClipCopyTimeTrimIn(editEffectClip.getStandTimeTrimIn());
                editEffectClip.setClipCopyTimeTrimOut(editEffectClip.getStandTimeTrimOut());

                editEffectClip.checkTime("EditUtil after: ");

                break;
            } else {
                oldStartStandardTime += bClip.getDuration(false);
            }
        }
    }

    /**
     * Re-times stickers for the current clips and returns those still in range. First, a sticker
     * is kept if its getClipStandTimeTrimIn fits inside the trimmed length of any clip, whatever
     * its own clip is. Each kept sticker matched by appendBClipId then gets a standard trim-in, a
     * speed trim-in from getSpeedTimeAt, a duration divided by its playRate, and trim-outs built
     * from those. Kept stickers with no matching clip are returned unchanged. Returns null when
     * either list is empty.
     */
    public static List<EditFxStickerClip> adjustFxStickerClips(List<EditFxStickerClip> stickerClips, List<BClip> bClips) {
        if (VideoEditUtils.isListEmpty(stickerClips) || VideoEditUtils.isListEmpty(bClips)) {
            return null;
        }

        List<EditFxStickerClip> existStickerClipList = new ArrayList<>();
        for (EditFxStickerClip editFxStickerClip : stickerClips) {
            for (BClip bClip : bClips) {
                if (isStickerInClip(bClip, editFxStickerClip)) {
                    existStickerClipList.add(editFxStickerClip);
                    break;
                }
            }
        }

        BLog.e("EditUtil", "adjust check result exist sticker list size: " + existStickerClipList.size());

        List<EditFxStickerClip> cannotAddStickerList = new ArrayList<>();

        long oldOriginDuration = getTotalDuration(bClips, true);
        long oldSpeedDuration = getTotalDuration(bClips, false);

        for (int i = 0; i < existStickerClipList.size(); i++) {
            EditFxStickerClip editFxStickerClip = existStickerClipList.get(i);

            long oldStartStandardTime = 0;

            boolean hasDeleted = false;
            for (BClip bClip : bClips) {

                BLog.e("EditUtil", "bclip id: " + bClip.id + " append clip id: " + editFxStickerClip.getAppendBClipId());
                BLog.e("EditUtil", "bclip videopath: " + bClip.videoPath + " append clip video path: " + editFxStickerClip.getAppendBClipVideoPath());

                if (matchesStickerClip(bClip, editFxStickerClip)) {
                    editFxStickerClip.checkTime("EditUtil before: ");

                    //真实的新的位置
                    long oldInPointStandardTime = oldStartStandardTime + editFxStickerClip.getClipStandTimeTrimIn();
                    // The speed trim-in maps the standard position through every clip's own
                    // playRate. Example: a first clip with getDuration(false) and
                    // getDuration(true) both 4000000, and a matched clip longer than 1000000 at
                    // playRate 2 with trim-in 1000000, give standard 5000000 and speed 4000000 +
                    // 500000 = 4500000.
                    long oldInPointSpeedTime = getSpeedTimeAt(oldInPointStandardTime, bClips);

                    //整理数据
                    editFxStickerClip.setStandTimeTrimIn(oldInPointStandardTime);
                    editFxStickerClip.setSpeedTimeTrimIn(oldInPointSpeedTime);

                    // Duration is divided in place by the sticker's playRate, so each call shrinks
                    // it again, and both trim-outs use the new value. In the example, duration
                    // 3000000 at playRate 1.5 becomes 2000000, so the standard out is 7000000 and
                    // the speed out is 6500000.
                    editFxStickerClip.setDuration((long) ((1.0f * editFxStickerClip.getDuration()) / editFxStickerClip.getPlayRate()));

                    long outPoint = oldInPointStandardTime + editFxStickerClip.getDuration();
                    long outPointSpeedTime = oldInPointSpeedTime + editFxStickerClip.getDuration();
                    editFxStickerClip.setStandTimeTrimOut(outPoint);

                    editFxStickerClip.setSpeedTimeTrimOut(outPointSpeedTime);

                    editFxStickerClip.checkTime("EditUtil after: ");

                    // Marks that the sticker found its clip and was re-timed.
                    hasDeleted = true;
                    break;
                } else {
                    oldStartStandardTime += bClip.getDuration(false);
                }
            }
            if (hasDeleted == false) {
                cannotAddStickerList.add(editFxStickerClip);
            }
        }

        BLog.e("EditUtil", "adjust end exist sticker list size: " + existStickerClipList.size());
        return existStickerClipList;
    }

    /**
     * Stickers match a clip only by id; a clip with an empty id never matches, whatever the
     * sticker holds.
     */
    private static boolean matchesStickerClip(BClip bClip, EditFxStickerClip stickerClip) {
        //优先检测UUID
        boolean matchByBClipId = false;

        if (!TextUtils.isEmpty(bClip.id)) {
            matchByBClipId = bClip.id.equals(stickerClip.getAppendBClipId());
        }
        return matchByBClipId;
    }

    /**
     * The same id rule, used for effects.
     */
    private static boolean matchesEffectClip(BClip bClip, EditEffectClip effectClip) {
        //优先检测UUID
        boolean matchByBClipId = false;

        if (!TextUtils.isEmpty(bClip.id)) {
            matchByBClipId = bClip.id.equals(effectClip.getAppendBClipId());
        }
        return matchByBClipId;
    }

    /**
     * The same id rule, used for music.
     */
    private static boolean matchesMusic(BClip bClip, BMusic bMusic) {
        //优先检测UUID
        boolean matchByBClipId = false;

        if (!TextUtils.isEmpty(bClip.id)) {
            matchByBClipId = bClip.id.equals(bMusic.appendBClipId);
        }
        return matchByBClipId;
    }

    /**
     * 判断贴纸是否在片段中
     */
    private static boolean isStickerInClip(BClip bClip, EditFxStickerClip editFxStickerClip) {

        // Checks range only, not ids: true when the trim-in lies from 0 to endTime - startTime
        // inclusive. Example: a clip from 2000000 to 5000000 accepts trim-in 3000000 but not
        // 3000001.
        return editFxStickerClip.getClipStandTimeTrimIn() >= 0 && editFxStickerClip.getClipStandTimeTrimIn() <= (bClip.getEndTime() - bClip.getStartTime());
    }

    /**
     * Sums getDuration(withSpeed) over all clips; an empty list gives 0.
     */
    public static long getTotalDuration(List<BClip> bClips, boolean withSpeed) {
        long totalDuration = 0;
        for (BClip bClip : bClips) {
            totalDuration += bClip.getDuration(withSpeed);
        }
        return totalDuration;
    }

    /**
     * Maps a position measured in getDuration(false) lengths to the same point measured in
     * getDuration(true) lengths. Each clip covers a half-open range; inside it, the offset is
     * divided by that clip's playRate and added to the getDuration(true) sum of the earlier clips.
     * Example: clip A is 4000000 long (2000000 with speed, playRate 2) and clip B is 3000000 at
     * playRate 1. Time 5000000 falls in B and gives 2000000 + 1000000 = 3000000.
     */
    public static long getSpeedTimeAt(long standardTime, List<BClip> bClips) {
        long standardStartTime = 0;
        long pTotalSpeedTime = 0;
        for (BClip bClip : bClips) {
            long standardDuration = bClip.getDuration(false);
            long speedDuration = bClip.getDuration(true);
            long standardEndTime = standardStartTime + standardDuration;
            if (standardTime >= standardStartTime && standardTime < standardEndTime) {
                long speedTime = (long) ((standardTime - standardStartTime) / bClip.playRate);
                return pTotalSpeedTime + speedTime;
            }
            standardStartTime = standardEndTime;
            pTotalSpeedTime += speedDuration;
        }

        // A time at or after the end, or below 0, matches no clip and yields the full
        // getDuration(true) total; time 7000000 in the example gives 5000000.
        return pTotalSpeedTime;
    }

    /**
     * Finds the clip whose half-open getDuration(false) range holds the time, using the same walk
     * as getSpeedTimeAt; the exact end of the sequence and negative times give null.
     */
    public static BClip getClipAt(long standardTime, List<BClip> bClips) {
        long standardStartTime = 0;

        for (BClip bClip : bClips) {
            long standardDuration = bClip.getDuration(false);
            long speedDuration = bClip.getDuration(true);
            long standardEndTime = standardStartTime + standardDuration;
            if (standardTime >= standardStartTime && standardTime < standardEndTime) {
                return bClip;
            }
            standardStartTime = standardEndTime;
        }

        return null;
    }

    /**
     * Measures the time cut off the front of the sequence. Clips with startTime and endTime both 0
     * (the test getTrimmedClips uses to leave clips out) count in full by getOriginDuration(true).
     * The first other clip adds its (startTime - originalStartTime) / playRate and ends the walk.
     * Example: an untouched clip of 2000000, then a clip with startTime 1500000, originalStartTime
     * 500000 and playRate 2, gives 2500000. With no such clip the result is 0, not the sum.
     */
    public static long getLeadingTrim(List<BClip> clips) {
        if (CollectionUtils.isEmpty(clips)) {
            return 0;
        }

        long leadingTrim = 0;
        for (BClip bClip : clips) {
            if (bClip.startTime == 0 && bClip.endTime == 0) {
                leadingTrim += bClip.getOriginDuration(true);
            } else {
                return leadingTrim + (long) ((bClip.startTime - bClip.originalStartTime) * 1.0f / bClip.playRate);
            }
        }
        return 0;
    }

    /**
     * Walks from the end in the same way, but returns where the kept part ends rather than the cut
     * length: the total getOriginDuration(true) minus the tail. Example: a total of 10000000, a
     * last untouched clip of 2000000, then a clip with originalEndTime 6000000, endTime 5000000
     * and playRate 1, give 10000000 - 3000000 = 7000000. With no clip having a trim range, the
     * result is 0.
     */
    public static long getTailTrim(List<BClip> clips) {
        if (CollectionUtils.isEmpty(clips)) {
            return 0;
        }

        long tailTrim = 0;
        for (int i = clips.size() - 1; i >= 0; i--) {
            BClip bClip = clips.get(i);
            if (bClip.startTime == 0 && bClip.endTime == 0) {
                tailTrim += bClip.getOriginDuration(true);
            } else {
                // The compound assignment narrows the float result back to long, dropping any
                // fraction.
                tailTrim += (bClip.originalEndTime - bClip.endTime) * 1.0f / bClip.playRate;
                return getTotalOriginDuration(clips, true) - tailTrim;
            }
        }

        return 0;
    }

    private static long getTotalOriginDuration(List<BClip> clips, boolean withSpeed) {
        long totalDuration = 0;
        for (BClip bClip : clips) {
            totalDuration += bClip.getOriginDuration(withSpeed);
        }
        return totalDuration;
    }

    /**
     * Turns a sequence time into an offset inside targetClip by subtracting getDuration(false) of
     * every clip before it. The clip is found by reference, so an equal but different object is
     * not found and every length is subtracted. Example: clips of 3000000 and 2000000 before the
     * target and a time of 6000000 give 1000000.
     */
    public static long getClipOffset(long standardTime, List<BClip> clips, BClip targetClip, boolean withSpeed) {
        long totalStandardTime = 0;

        for (BClip bClip : clips) {
            if (bClip == targetClip) break;

            long standardDuration = bClip.getDuration(false);
            totalStandardTime += standardDuration;
        }
        return standardTime - totalStandardTime;
    }

    /**
     * Puts the first music item on the audio track. The track is cleared first, so every false
     * return after that leaves it empty. The clip starts at inPoint and plays from the clamped
     * trimIn to trimOut at playRate. In mode 16 the track is filled with more copies, and unless
     * the music is preset the last clip is cut at the video's end and faded out. musicVolume is
     * set as the gain of the video track, not of the music.
     */
    public static boolean setMusicToAudioTrack(NvsAudioTrack audioTrack, EditorMusicInfo editorMusicInfo, List<BClip> clips, float musicVolume, VideoEngine videoEngine, NvsVideoTrack videoTrack) {
        if (audioTrack == null) {
            return false;
        }
        BMusic bMusic = editorMusicInfo.bMusicList.get(0);
        audioTrack.removeAllClips();
        if (TextUtils.isEmpty(bMusic.localPath)) {
            return false;
        }
        if (videoEngine.getMediaFileInfo(bMusic.localPath) == null) {
            return false;
        }

        long trimIn = bMusic.trimIn;
        long totalDuration = bMusic.totalTime;
        long trimOut = bMusic.trimOut;

        // trimIn is kept between 0 and totalTime - 1000000. The upper clamp runs first, so music
        // shorter than 1000000 starts at 0. Example: totalTime 5000000 and trimIn 4500000 give
        // 4000000.
        if (trimIn > (totalDuration - 1000000)) {
            trimIn = totalDuration - 1000000;
        }
        if (trimIn < 0) {
            trimIn = 0;
        }

        long inPoint = bMusic.inPoint;
        BLog.e("EditUtil", "bMusic.localPath=" + bMusic.localPath + ",inPoint=" + inPoint + ",trimIn=" + trimIn + ",total" + totalDuration + ",trimOut=" + trimOut);
        NvsAudioClip nvsAudioClip = audioTrack.addClip(bMusic.localPath, inPoint, trimIn, trimOut);

        if (nvsAudioClip == null) {
            BLog.e("===> setMusic2AudioTrack audioClip==null");
            return false;
        }

        nvsAudioClip.changeSpeed(bMusic.playRate);
        nvsAudioClip.setVolumeGain(bMusic.ratioMusic, bMusic.ratioMusic);

        long currentTotalTime = audioTrack.getDuration();
        long videoTotalTime = videoTrack.getDuration();

        //repeat music
        if (editorMusicInfo.currentMode == 16) {
            // Copies are appended from trimIn to the full length until the audio reaches within
            // 2000000 of the video; for a 30000000 video, the loop stops once the track is
            // 28000000 or longer. A copy that fails to add returns false, leaving the copies added
            // so far on the track.
            while (currentTotalTime < videoTotalTime - 2000000) {
                nvsAudioClip = audioTrack.appendClip(bMusic.localPath, trimIn, totalDuration);
                if (nvsAudioClip == null) {
                    return false;
                }

                currentTotalTime = audioTrack.getDuration();
                nvsAudioClip.setVolumeGain(bMusic.ratioMusic, bMusic.ratioMusic);
            }
        }

        //处理最后一个片段：裁掉超出视频的部分并淡出
        if (!bMusic.isPreset && audioTrack.getClipCount() > 0) {
            nvsAudioClip = audioTrack.getClipByIndex(audioTrack.getClipCount() - 1);

            // Any overshoot past the video's end is taken off the last clip's trim-out. Example: a
            // clip ending at 31000000 on a 30000000 video loses 1000000.
            long lastMusicDurationOutSize = nvsAudioClip.getOutPoint() - videoTotalTime;
            if (lastMusicDurationOutSize > 0) {
                nvsAudioClip.changeTrimOutPoint(nvsAudioClip.getTrimOut() - lastMusicDurationOutSize, false);
            }
            // The fade is set even when nothing was cut.
            nvsAudioClip.setFadeOutDuration(2000000L);
        }

        videoTrack.setVolumeGain(musicVolume, musicVolume);

        return true;
    }

    /**
     * Chooses how background music reaches the audio track. The track is always cleared first, so
     * a null or empty music list, or theme music, leaves it empty. Theme music returns true
     * without adding anything. Mode 17 places every music item at its own inPoint; any other mode
     * hands the first item to setMusicToAudioTrack.
     */
    public static boolean setMusicToTimeline(VideoEngine videoEngine, NvsVideoTrack videoTrack, NvsAudioTrack audioTrack, EditorMusicInfo editorMusicInfo, List<BClip> clips, float musicVolume) {
        if (audioTrack == null) {
            return false;
        }

        audioTrack.removeAllClips();

        if (editorMusicInfo == null || VideoEditUtils.isListEmpty(editorMusicInfo.bMusicList)) {
            return false;
        }

        if (VideoTypeUtil.isSupportedType(editorMusicInfo.getRoleInTheme())) {
            BLog.e("EditUtil", "use theme music, bgm cannot apply to timeline");
            return true;
        }

        if (editorMusicInfo.currentMode != 17) {
            BMusic bMusic = editorMusicInfo.bMusicList.get(0);
            return setMusicToAudioTrack(audioTrack, editorMusicInfo, clips, musicVolume, videoEngine, videoTrack);
        } else {
            List<BMusic> bMusicList = editorMusicInfo.bMusicList;
            for (BMusic bMusic : bMusicList) {

                MediaFileInfo mediaFileInfo = videoEngine.getMediaFileInfo(bMusic.localPath);
                // A music file the engine cannot read ends the loop with false; items added before
                // it stay on the track.
                if (mediaFileInfo == null) {
                    return false;
                }

                // Trims are capped by the length of the file's first audio stream: trimIn at that
                // length minus 1000000, and trimOut at the length. Unlike the single-music path,
                // trimIn is not raised to 0 here.
                long maxTime = mediaFileInfo.getAudioStreamDuration(0);

                long trimIn = bMusic.trimIn;
                if (trimIn > (maxTime - 1000000)) {
                    trimIn = (maxTime - 1000000);
                }
                long trimOut = bMusic.trimOut;
                if (trimOut > maxTime) {
                    trimOut = maxTime;
                }
                long inPoint = bMusic.inPoint;
                NvsAudioClip nvsAudioClip = audioTrack.addClip(bMusic.localPath, inPoint, trimIn, trimOut);
                if (nvsAudioClip == null) {
                    return false;
                }
                nvsAudioClip.setVolumeGain(bMusic.ratioMusic, bMusic.ratioMusic);
            }

            videoTrack.setVolumeGain(musicVolume, musicVolume);
            return true;
        }
    }

    /**
     * Replaces the filter on every clip. A null filter, a null id or the id None changes nothing
     * and returns true, so the current fx stay. Otherwise each clip loses every fx except builtin
     * Transform 2D, including scene, color and sharpen fx added by the other methods. It then gets
     * either a builtin Lut reading its data file or the packaged fx named by filter_id, at
     * filter_intensity.
     */
    public static boolean applyFilter(FilterInfo filterInfo, NvsVideoTrack nvsVideoTrack) {
        if (nvsVideoTrack == null) {
            return false;
        }

        for (int i = 0; i < nvsVideoTrack.getClipCount(); i++) {
            NvsVideoClip video_clip = nvsVideoTrack.getClipByIndex(i);
        }

        if (filterInfo != null && filterInfo.filter_id != null && !filterInfo.filter_id.equals("None")) {
            for (int i = 0; i < nvsVideoTrack.getClipCount(); i++) {
                NvsVideoClip video_clip = nvsVideoTrack.getClipByIndex(i);
                if (video_clip == null) {
                    continue;
                }

                // 移除除 Transform 2D 之外的所有特效
                for (int k = 0; k < video_clip.getFxCount(); k++) {
                    NvsVideoFx nvsVideoFx = video_clip.getFxByIndex(k);
                    if (nvsVideoFx.getVideoFxType() != 0 || !nvsVideoFx.getBuiltinVideoFxName().equals("Transform 2D")) {
                        video_clip.removeFx(k);
                        // Removing an fx shifts the later ones down by one, so the index steps
                        // back to test the fx that moved into this slot.
                        k--;
                    }
                }

                // An id of Lut means a builtin fx configured from filter_path; any other non-empty
                // id is treated as a packaged fx id.
                if (filterInfo.filter_id.equals("Lut")) {
                    NvsVideoFx video_Fx = video_clip.appendBuiltinFx(filterInfo.filter_id);
                    if (video_Fx == null || filterInfo.filter_path == null) {
                        continue;
                    }

                    video_Fx.setStringVal("Data File Path", filterInfo.filter_path);

                    video_Fx.setFilterIntensity(filterInfo.filter_intensity);

                } else {
                    if (!filterInfo.filter_id.isEmpty()) {
                        NvsVideoFx video_Fx = video_clip.appendPackagedFx(filterInfo.filter_id);
                        if (video_Fx != null) {
                            video_Fx.setFilterIntensity(filterInfo.filter_intensity);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Rebuilds the timeline's captions from the list. Captions owned by a CaptionInfo that is not
     * part of the theme are removed. When a theme is set, each remaining caption is matched in
     * order with the theme CaptionInfo whose id equals its index and whose themeId equals the
     * theme; matched captions get the stored text, timing and look, and unmatched ones are
     * removed. Last, every non-theme info is added anew. Returns false when the list is null or
     * empty, after the removals are done.
     */
    public static boolean setCaptionsToTimeline(List<CaptionInfo> captionInfoList, NvsTimeline timeline) {
        if (timeline == null) {
            return false;
        }

        NvsTimelineCaption deleteCaption = timeline.getFirstCaption();
        while (deleteCaption != null) {
            CaptionInfo captionInfo = (CaptionInfo) deleteCaption.getAttachment("caption_info");
            if (captionInfo != null && !captionInfo.isInTheme) {
                // removeCaption's return value continues the walk, so the removed caption is never
                // used to find the next one.
                deleteCaption = timeline.removeCaption(deleteCaption);
            } else {
                deleteCaption = timeline.getNextCaption(deleteCaption);
            }
        }

        List<NvsTimelineCaption> nvsTimelineCaptionList = new ArrayList<>();

        String currentTheme = timeline.getCurrentThemeId();
        if (!TextUtils.isEmpty(currentTheme)) {
            NvsTimelineCaption nvsTimelineCaption = timeline.getFirstCaption();
            // index counts only the captions that reach the matching step, in timeline order, and
            // is compared with CaptionInfo.id.
            int index = 0;
            while (nvsTimelineCaption != null) {
                CaptionInfo captionInfo = (CaptionInfo) nvsTimelineCaption.getAttachment("caption_info");

                if (captionInfo != null && !captionInfo.isInTheme) {
                    nvsTimelineCaption = timeline.getNextCaption(nvsTimelineCaption);
                    continue;
                }

                CaptionInfo matchCaptionInfo = null;

                if (captionInfoList != null) {
                    for (CaptionInfo carryCaptionInfo : captionInfoList) {
                        if (carryCaptionInfo.isInTheme && currentTheme.equals(carryCaptionInfo.themeId) && carryCaptionInfo.id == index) {
                            matchCaptionInfo = carryCaptionInfo;
                            break;
                        }
                    }
                }
                if (matchCaptionInfo != null) {
                    // When the new in-point lies past the current out-point, the out-point moves
                    // first so the in-point is never set beyond it. Example: a caption at 1000000
                    // to 3000000 moved to 5000000 to 7000000 first gets out 7000000, then in
                    // 5000000.
                    if (matchCaptionInfo.inPoint > nvsTimelineCaption.getOutPoint()) {
                        nvsTimelineCaption.changeOutPoint(matchCaptionInfo.outPoint);
                        nvsTimelineCaption.changeInPoint(matchCaptionInfo.inPoint);
                    } else {
                        nvsTimelineCaption.changeInPoint(matchCaptionInfo.inPoint);
                        nvsTimelineCaption.changeOutPoint(matchCaptionInfo.outPoint);
                    }

                    nvsTimelineCaption.setText(matchCaptionInfo.text);
                    nvsTimelineCaption.setTextColor(EditorUtils.intToNvsColor(matchCaptionInfo.fontColor));

                    nvsTimelineCaption.setRotationZ(matchCaptionInfo.rotation);

                    nvsTimelineCaption.setAnchorPoint(new PointF(matchCaptionInfo.anchorX, matchCaptionInfo.anchorY));
                    nvsTimelineCaption.setScaleX(matchCaptionInfo.captionScale);
                    nvsTimelineCaption.setScaleY(matchCaptionInfo.captionScale);
                    nvsTimelineCaption.setScaleY(matchCaptionInfo.captionScale);

                    nvsTimelineCaption.setFontByFilePath(matchCaptionInfo.assetsPath);

                    if (matchCaptionInfo.pos != null) {
                        nvsTimelineCaption.setCaptionTranslation(new PointF(matchCaptionInfo.pos.x, matchCaptionInfo.pos.y));
                    }

                    nvsTimelineCaption.setAttachment("caption_info", matchCaptionInfo);
                } else {
                    // Unmatched captions are gathered and removed after the walk, since removing
                    // them here would break the getNextCaption walk.
                    nvsTimelineCaptionList.add(nvsTimelineCaption);
                }

                nvsTimelineCaption = timeline.getNextCaption(nvsTimelineCaption);
                index++;
            }
        }

        for (NvsTimelineCaption deleteNvsTimelineCaption : nvsTimelineCaptionList) {
            timeline.removeCaption(deleteNvsTimelineCaption);
        }

        if (VideoEditUtils.isListEmpty(captionInfoList)) {
            BLog.e("EditUtil", "setCaption2TimeLine failed data null or empty");
            return false;
        } else {
            if (captionInfoList == null || captionInfoList.isEmpty()) {
                return false;
            }
            for (CaptionInfo info : captionInfoList) {
                // Theme infos are skipped here because they were applied to existing captions
                // above.
                if (info != null && !info.isInTheme) {
                    NvsTimelineCaption subTemp = addCaptionToTimeline(info, timeline);
                }
            }
        }

        return true;
    }

    /**
     * Rebuilds the recording track: each record is added at its inPoint with its trims, then gets
     * the audio fx named by getFxName and its volume. A clip that fails to add is skipped without
     * failing the call. The early false return comes before removeAllClips, so an empty or null
     * list leaves older recordings in place. The video track gain is set to videoStoryBackVolume.
     */
    public static boolean setRecordAudioToTimeline(List<RecordInfo> recordInfoList, NvsAudioTrack recordAudioTrack, NvsVideoTrack videoTrack, float videoStoryBackVolume) {
        if (recordAudioTrack == null ||
                videoTrack == null ||
                recordInfoList == null ||
                recordInfoList.isEmpty()) {
            return false;
        }

        recordAudioTrack.removeAllClips();

        for (RecordInfo info : recordInfoList) {
            NvsAudioClip nvsAudioClip = recordAudioTrack.addClip(info.getPath(), info.getInPoint(), info.getTrimIn(), info.getTrimOut());

            if (nvsAudioClip != null) {
                nvsAudioClip.appendFx(info.getFxName());
                nvsAudioClip.setVolumeGain(info.getVolumn(), info.getVolumn());
            }
        }

        videoTrack.setVolumeGain(videoStoryBackVolume, videoStoryBackVolume);

        return true;
    }

    /**
     * Adds one caption with length outPoint - inPoint, stores the CaptionInfo under caption_info
     * (the key setCaptionsToTimeline and captionToInfo read back), then applies its look. Returns
     * null when the timeline refuses the caption.
     */
    public static NvsTimelineCaption addCaptionToTimeline(CaptionInfo captionInfo, NvsTimeline timeline) {
        if (timeline == null) {
            return null;
        }

        NvsTimelineCaption caption = timeline.addCaption(captionInfo.text, captionInfo.inPoint, captionInfo.outPoint - captionInfo.inPoint, null);
        if (caption == null) {
            return null;
        }
        caption.setAttachment("caption_info", captionInfo);

        applyCaptionInfo(captionInfo, caption);
        return caption;
    }

    /**
     * Copies a CaptionInfo's look onto a caption. Style and font are applied only when non-null,
     * fontSize only when above 0, and the text color only when fontColor is not 0, so a color
     * value of 0 keeps whatever the style gave. Alignment is always 1 and bold is always off.
     */
    public static void applyCaptionInfo(CaptionInfo captionInfo, NvsTimelineCaption caption) {
        if (caption == null || captionInfo == null) {
            return;
        }

        caption.setTextAlignment(1);
        if (captionInfo.style != null) {
            caption.applyCaptionStyle(captionInfo.style);
        }
        if (captionInfo.font != null) {
            caption.setFontByFilePath(captionInfo.font);
        }
        if (captionInfo.fontSize > 0) {
            caption.setFontSize(captionInfo.fontSize);
        }
        caption.setBold(false);

        caption.setRotationZ(captionInfo.rotation);

        caption.setAnchorPoint(new PointF(captionInfo.anchorX, captionInfo.anchorY));
        caption.setScaleX(captionInfo.captionScale);
        caption.setScaleY(captionInfo.captionScale);
        // assetsPath is set after the optional font, so it is the last font path given to the
        // caption.
        caption.setFontByFilePath(captionInfo.assetsPath);

        if (captionInfo.pos != null) {
            caption.setCaptionTranslation(new PointF(captionInfo.pos.x, captionInfo.pos.y));
        }

        if (captionInfo.fontColor != 0) {
            caption.setTextColor(EditorUtils.intToNvsColor(captionInfo.fontColor));
        }

        // With drawOutLine on, outLineColor must be non-null, since its fields are read directly.
        if (captionInfo.drawOutLine) {
            caption.setDrawOutline(true);
            caption.setOutlineColor(new NvsColor(captionInfo.outLineColor.r, captionInfo.outLineColor.g, captionInfo.outLineColor.b, captionInfo.outLineColor.a));
            caption.setOutlineWidth(captionInfo.outLineWidth);
        }
    }

    /**
     * Replaces every animated sticker on the timeline with the given ones. Only sticker type 1
     * with an EditFxSticker is added, at getSpeedTimeTrimIn for getDuration, using its fx id. Any
     * sticker that yields no animated sticker, including other types, returns false at once,
     * leaving earlier stickers added and later ones missing. An empty list returns false after the
     * old stickers are removed.
     */
    public static boolean setFxStickerToTimeline(NvsTimeline timeline, List<EditFxStickerClip> editFxStickerClipList, List<BClip> bClipList) {
        BLog.e("EditUtil", "setFxStickerToTimeline: " + editFxStickerClipList.size());
        if (timeline == null) {
            return false;
        }

        NvsTimelineAnimatedSticker nvsTimelineAnimatedSticker = timeline.getFirstAnimatedSticker();
        while (nvsTimelineAnimatedSticker != null) {
            // removeAnimatedSticker returns the next sticker, so the walk removes all of them.
            nvsTimelineAnimatedSticker = timeline.removeAnimatedSticker(nvsTimelineAnimatedSticker);
        }

        if (VideoEditUtils.isListEmpty(editFxStickerClipList)) {
            return false;
        } else {
            for (EditFxStickerClip stickerClip : editFxStickerClipList) {
                if (stickerClip != null) {
                    NvsTimelineAnimatedSticker animatedSticker = null;
                    switch (stickerClip.getStickerType()) {
                        case 1:
                            if (stickerClip.getEditFxSticker() != null) {
                                BLog.e("EditUtil", "setFxStickerToTimeline trim in: " + stickerClip.getSpeedTimeTrimIn() + " duration: " + stickerClip.getDuration() + " fx id " + stickerClip.getEditFxSticker().getFxId());
                                animatedSticker = timeline.addAnimatedSticker(stickerClip.getSpeedTimeTrimIn(), stickerClip.getDuration(),
                                        stickerClip.getEditFxSticker().getFxId());
                            }
                            break;
                        default:
                            break;
                    }


                    BLog.e("EditUtil", "add fx sticker result: " + (animatedSticker == null ? false: true));

                    if (animatedSticker == null) {
                        return false;
                    }

                    // The stored scale, rotation, translation and z order are copied on, and the
                    // EditFxStickerClip is attached under key_sticker_object so the sticker can be
                    // traced back to its data.
                    animatedSticker.setScale(stickerClip.getScaleFactor());
                    animatedSticker.setRotationZ(stickerClip.getRotationZ());

                    // The translation is copied into a new PointF rather than passing the stored
                    // one.
                    PointF translation = new PointF();
                    translation.x = stickerClip.getTranslationPointF().x;
                    translation.y = stickerClip.getTranslationPointF().y;
                    animatedSticker.setTranslation(translation);
                    animatedSticker.setZValue(stickerClip.getZValue());
                    animatedSticker.setAttachment("key_sticker_object", stickerClip);
                }
            }
        }

        return true;
    }

    /**
     * Rebuilds the timeline's video fx from the effect list. A null or empty list returns true
     * before anything is removed, so fx already on the timeline stay. Otherwise, EffectHelper
     * first updates the list's trim times and overlaps, every timeline video fx is removed, and
     * each effect is added after its child effects.
     */
    public static boolean setEffectToTimeline(NvsTimeline timeline, List<EditEffectClip> editEffectClipList, List<BClip> bClipList) {
        if (editEffectClipList == null || editEffectClipList.isEmpty()) {
            return true;
        }
        EffectHelper.Companion.updateTrimTimes(editEffectClipList);
        EffectHelper.Companion.adjustOverlaps(editEffectClipList);

        if (timeline == null) {
            return false;
        }

        if (CollectionUtils.isEmpty(editEffectClipList)) {
            return false;
        }

        BLog.e("EditUtil", "setEffectToTimeline: " + editEffectClipList.size());

        NvsTimelineVideoFx nvsTimelineVideoFx = timeline.getFirstTimelineVideoFx();
        while (nvsTimelineVideoFx != null) {
            // removeTimelineVideoFx returns the next fx, so the walk clears them all.
            nvsTimelineVideoFx = timeline.removeTimelineVideoFx(nvsTimelineVideoFx);
        }


        if (VideoEditUtils.isListEmpty(editEffectClipList)) {
            return false;
        } else {
            for (EditEffectClip effectClip : editEffectClipList) {
                if (effectClip.getChildClips() != null && CollectionUtils.isNotEmpty(effectClip.getChildClips())) {
                    for (EditEffectClip subEffectClip : effectClip.getChildClips()) {
                        addEffectToTimeline(timeline, subEffectClip, bClipList);
                    }
                }
                addEffectToTimeline(timeline, effectClip, bClipList);
            }
        }

        return true;
    }

    /**
     * Adds a packaged timeline fx spanning the effect's copy trim-in to copy trim-out, built from
     * the effect's build id, and attaches the EditEffectClip under key_effect_object. Returns true
     * even when the add fails.
     */
    private static boolean addEffectToTimeline(NvsTimeline timeline, EditEffectClip effectClip, List<BClip> bClipList) {
        NvsTimelineVideoFx animatedSticker = timeline.addPackagedTimelineVideoFx(effectClip.getClipCopyTimeTrimIn(), effectClip.getClipCopyTimeTrimOut() - effectClip.getClipCopyTimeTrimIn(),
                effectClip.getEffectListItem().getEffectInfo().getBuildId());
        if (animatedSticker != null) {
            animatedSticker.setAttachment("key_effect_object", effectClip);
        }

        return true;
    }

    /**
     * Sets the transition after each clip from the TransitionInfo whose preBClipId and nextBClipId
     * name that clip and the next one. Transitions are placed by index, so bClipList must be in
     * the same order as the track's clips. With a null info list, every pair gets setTransition
     * with a null id. A pair without a matching info is left as it is. Returns true for zero or
     * one clip.
     */
    public static boolean setTransitionsToTrack(NvsVideoTrack nvsVideoTrack, List<TransitionInfo> transitionInfoList, List<BClip> bClipList) {


        if (bClipList.size() <= 1) {
            return true;
        }

        for (int index = 0; index < bClipList.size() - 1; index++) {

            BClip bClip1 = bClipList.get(index);
            BClip bClip2 = bClipList.get(index + 1);

            if (transitionInfoList != null) {

                for(TransitionInfo transitionInfo: transitionInfoList) {

                    // An info missing either id returns false as soon as the scan reaches it, even
                    // if a later info would have matched.
                    if (!TextUtils.isEmpty(transitionInfo.preBClipId) && !TextUtils.isEmpty(transitionInfo.nextBClipId)) {
                        if (transitionInfo.preBClipId.equals(bClip1.id) && transitionInfo.nextBClipId.equals(bClip2.id)) {

                            if (setTransition(nvsVideoTrack, index, transitionInfo.transitionUUID)) {
                                break;
                            } else {
                                // setTransition fails only when the track has one clip or fewer,
                                // and that ends the whole call.
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                if (!setTransition(nvsVideoTrack, index, null)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sets the packaged transition whose source clip is index, the same index
     * getTransitionBySourceClipIndex reads in setSceneFxInTimeline.
     */
    public static boolean setTransition(NvsVideoTrack nvsVideoTrack, int index, String transitionId) {
        if (nvsVideoTrack.getClipCount() <= 1) {

            return false;
        }

        nvsVideoTrack.setPackagedTransition(index, transitionId);
        return true;
    }

    /**
     * Creates a timeline of the given size with square pixels, a whole-number frame rate of
     * frameRate/1, and 44100 Hz two-channel audio.
     */
    public static NvsTimeline createTimeline(VideoEngine videoEngine, int width, int height, int frameRate) {
        NvsTimeline timeline = null;
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = width;
        videoEditRes.imageHeight = height;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(frameRate, 1);

        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        timeline = videoEngine.createTimeline(videoEditRes, videoFps, audioEditRes);

        return timeline;
    }

    /**
     * Reads a timeline caption back into a CaptionInfo. The info attached under caption_info is
     * updated in place, or created when missing. Theme captions get text, timing, font path, clip
     * mapping, translation, rotation, scale and anchor; other captions also get the style package,
     * outline, font and font size. Returns null only when clips is null.
     */
    public static CaptionInfo captionToInfo(NvsTimelineCaption timelineCaption, List<BClip> clips) {
        if (clips == null) {
            return null;
        }

        CaptionInfo captionInfo = (CaptionInfo) timelineCaption.getAttachment("caption_info");

        BLog.e("xxxx", "text=" + timelineCaption.getText());

        if (captionInfo != null && captionInfo.isInTheme) {
            captionInfo.text = timelineCaption.getText();
            captionInfo.txtMax = 60;
            captionInfo.textOrigin = LineBreakUtils.removeLineBreaks(timelineCaption.getText());
            captionInfo.inPoint = timelineCaption.getInPoint();
            captionInfo.outPoint = timelineCaption.getOutPoint();
            captionInfo.assetsPath = timelineCaption.getFontFilePath();
            long startStandardTime = 0;
            for (BClip bClip : clips) {
                long endStandardTime = startStandardTime + bClip.getDuration(true);

                // Finds the clip holding inPoint using getDuration(true) lengths. Ranges are
                // closed at both ends, so a point on a boundary goes to the earlier clip, and the
                // offset is then multiplied by playRate. Example: a first clip of 4000000 and a
                // second at playRate 2 map inPoint 5000000 to the second clip with capTimeInVideo
                // 2000000. An inPoint past every clip leaves the mapping fields unchanged.
                if (captionInfo.inPoint >= startStandardTime && captionInfo.inPoint <= endStandardTime) {
                    captionInfo.bClipID = bClip.id;
                    captionInfo.capTimeInVideo = (long) ((captionInfo.inPoint - startStandardTime) * bClip.playRate);
                    captionInfo.capTimeDuration = captionInfo.outPoint - captionInfo.inPoint;
                    break;
                } else {
                    startStandardTime = endStandardTime;
                }
            }

            PointF translate = timelineCaption.getCaptionTranslation();
            if (translate != null) {
                captionInfo.pos = new BPointF(translate.x, translate.y);
            }
            captionInfo.rotation = timelineCaption.getRotationZ();
            // Only scale X is read; the set methods write captionScale to both axes.
            captionInfo.captionScale = timelineCaption.getScaleX();
            captionInfo.rotation = timelineCaption.getRotationZ();

            PointF anchor = timelineCaption.getAnchorPoint();
            if (anchor != null) {
                captionInfo.anchorX = anchor.x;
                captionInfo.anchorY = anchor.y;
            }

            return captionInfo;
        } else {
            // A caption with no attachment gets a new info; one that has a non-theme info keeps it
            // and has its fields overwritten.
            boolean needCreateCaptionInfo = (captionInfo == null);
            if (needCreateCaptionInfo) {
                captionInfo = new CaptionInfo();
            }

            captionInfo.text = timelineCaption.getText();
            captionInfo.textOrigin = LineBreakUtils.removeLineBreaks(timelineCaption.getText());
            captionInfo.inPoint = timelineCaption.getInPoint();
            captionInfo.outPoint = timelineCaption.getOutPoint();
            captionInfo.assetsPath = timelineCaption.getFontFilePath();

            long startStandardTime = 0;
            for (BClip bClip : clips) {
                long endStandardTime = startStandardTime + bClip.getDuration(true);

                if (captionInfo.inPoint >= startStandardTime && captionInfo.inPoint <= endStandardTime) {
                    captionInfo.bClipID = bClip.id;
                    captionInfo.capTimeInVideo = (long) ((captionInfo.inPoint - startStandardTime) * bClip.playRate);
                    captionInfo.capTimeDuration = captionInfo.outPoint - captionInfo.inPoint;
                    break;
                } else {
                    startStandardTime = endStandardTime;
                }
            }

            PointF translate = timelineCaption.getCaptionTranslation();
            if (translate != null) {
                captionInfo.pos = new BPointF(translate.x, translate.y);
            }
            captionInfo.rotation = timelineCaption.getRotationZ();
            captionInfo.captionScale = timelineCaption.getScaleX();
            captionInfo.style = timelineCaption.getCaptionStylePackageId();
            captionInfo.drawOutLine = timelineCaption.getDrawOutline();
            captionInfo.outLineWidth = timelineCaption.getOutlineWidth();
            captionInfo.font = timelineCaption.getFontFilePath();
            captionInfo.fontSize = timelineCaption.getFontSize();
            captionInfo.rotation = timelineCaption.getRotationZ();

            NvsColor nvsColor = timelineCaption.getOutlineColor();
            if (nvsColor != null) {
                captionInfo.outLineColor = new CaptionInfo.Color(nvsColor.r, nvsColor.g, nvsColor.b, nvsColor.a);
            }

            PointF anchor = timelineCaption.getAnchorPoint();
            if (anchor != null) {
                captionInfo.anchorX = anchor.x;
                captionInfo.anchorY = anchor.y;
            }

            return captionInfo;
        }
    }


    /**
     * Adds a Color Property fx (brightness and saturation) and a Sharpen fx (amount) to every
     * clip, each value read from ApplicationCacheUtils with EditConfig's getMinZoom, getMaxZoom
     * and getDefaultZoom as defaults. Nothing is removed first, so each call appends another pair
     * to every clip.
     */
    public static boolean applyColorFx(NvsVideoTrack nvsVideoTrack, VideoEngine videoEngine, MuxInfo muxInfo) {
        if (nvsVideoTrack == null) {
            return false;
        }

        for (int i = 0; i < nvsVideoTrack.getClipCount(); i++) {
            NvsVideoClip videoClip = nvsVideoTrack.getClipByIndex(i);
            if (videoClip != null) {
                NvsVideoFx nvsVideoFx = videoClip.appendBuiltinFx("Color Property");

                float brightnessValue = ApplicationCacheUtils.getFloat(PropertieUtils.status.BRIGHTNESS.toString(), EditConfig.getInstance().getMinZoom());
                float sabturationValue = ApplicationCacheUtils.getFloat(PropertieUtils.status.SBSATURATION.toString(), EditConfig.getInstance().getMaxZoom());

                nvsVideoFx.setFloatVal("Brightness", brightnessValue);
                nvsVideoFx.setFloatVal("Saturation", sabturationValue);
                NvsVideoFx shaperVideFx = videoClip.appendBuiltinFx("Sharpen");
                shaperVideFx.setFloatVal("Amount", Double.valueOf(ApplicationCacheUtils.getFloat(PropertieUtils.status.SHARPENINGDEGREES.toString(), EditConfig.getInstance().getDefaultZoom())));
            }
        }

        return true;
    }

    /**
     * Returns a new list of the clips that have a trim range, leaving out those with startTime and
     * endTime both 0; a null or empty input gives an empty list, never null.
     */
    public static List<BClip> getTrimmedClips(List<BClip> bClipList) {
        List<BClip> trimmedClips = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(bClipList)) {
            for (BClip clip : bClipList) {
                if (clip.startTime == 0 && clip.endTime == 0) {
                    continue;
                }
                trimmedClips.add(clip);
            }
        }
        return trimmedClips;
    }
}
