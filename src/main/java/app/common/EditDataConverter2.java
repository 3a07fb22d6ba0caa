/*
 * Rebuilds the editor's working model, an EditVideoInfo, from a serialized EditData, and layers
 * template music, effects and stickers onto an existing EditVideoInfo. convertToVideoInfo walks
 * each timeline's graphic tracks and sends caption, video and sticker tracks to builders that
 * resolve resource ids against that timeline's resource tables, then reads the audio tracks
 * through fillMusicInfo. applyTemplate runs music, then effects, then stickers. Each step reads
 * the clip list already stored in the EditVideoInfo to place template items measured from the
 * start or from the end of the clips. The reverse direction is handed to EditDataConverter, and
 * every member is static with no fields.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.bbq.editor.bean.AudioFileClip;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bean.AudioTrack;
import com.bilibili.bbq.editor.bean.CaptionTrack;
import com.bilibili.bbq.editor.bean.CommonAudioFileTrack;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.bean.EditProperty;
import com.bilibili.bbq.editor.bean.FilterRes;
import com.bilibili.bbq.editor.bean.FontRes;
import com.bilibili.bbq.editor.bean.GraphicTrack;
import com.bilibili.bbq.editor.bean.StickerRes;
import com.bilibili.bbq.editor.bean.StickerTrack;
import com.bilibili.bbq.editor.bean.Timeline;
import com.bilibili.bbq.editor.bean.TimelineProperty;
import com.bilibili.bbq.editor.bean.TimelineResources;
import com.bilibili.bbq.editor.bean.Transform2D;
import com.bilibili.bbq.editor.bean.VideoClip;
import com.bilibili.bbq.editor.bean.VideoFilter;
import com.bilibili.bbq.editor.bean.VideoFx;
import com.bilibili.bbq.editor.bean.VideoFxRes;
import com.bilibili.bbq.editor.bean.VideoRes;
import com.bilibili.bbq.editor.bean.VideoTrack;
import com.bilibili.bbq.editor.bean.VideoTransition;
import com.bilibili.bbq.editor.bean.VideoTransitionRes;
import com.bilibili.bbq.editor.material.bean.TemplateEffectBean;
import com.bilibili.bbq.editor.material.bean.TemplateMusicBean;
import com.bilibili.bbq.editor.material.bean.TemplateStickerBean;
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean;
import com.bilibili.bbq.editor.ms.nvsstreaming.EditNvsTimelineInfoBase;
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.BPointF;
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.PreviewItem;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BVideo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.Bgm;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.SelectVideo;
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoClip;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.videoeditor.editdata.FileInfo;
import com.bilibili.bbq.editor.videoeditor.editdata.PointF;
import com.bilibili.bbq.editor.videoeditor.editdata.Size;
import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip;
import com.bilibili.bbq.editor.videoeditor.effect.bean.EffectListItem;
import com.bilibili.bbq.editor.videoeditor.filter.bean.EffectInfo;
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditFxSticker;
import com.bilibili.bbq.editor.videoeditor.sticker.loader.StickerBinder;
import com.meicam.sdk.NvsColor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class EditDataConverter2 {

    /**
     * Always returns a new EditVideoInfo, which is left empty when editData is null. Metadata
     * fields are copied only when metadata is present, and title, description and the id lists
     * only when they are non-empty, so a blank value leaves the EditVideoInfo default in place.
     * Every timeline is processed in order, and each pass calls the caption, sticker, clip and
     * music setters again with fresh lists built from that timeline.
     */
    public static EditVideoInfo convertToVideoInfo(EditData editData) {
        EditVideoInfo editVideoInfo = new EditVideoInfo();
        if (editData == null) {
            return editVideoInfo;
        }
        if (editData.metadata != null && CollectionUtils.isNotEmpty(editData.metadata.topics)) {
            editVideoInfo.setTopPickIds(editData.metadata.topics);
        }
        if (editData.metadata != null && CollectionUtils.isNotEmpty(editData.metadata.itemIds)) {
            editVideoInfo.setPropIds(editData.metadata.itemIds);
        }
        if(editData.metadata != null){
            editVideoInfo.setEditMetadata(editData.metadata);
        }
        if (editData.metadata != null && CollectionUtils.isNotEmpty(editData.metadata.description)) {
            editVideoInfo.setDescription(editData.metadata.description);

        }
        if (editData.metadata != null && !TextUtils.isEmpty(editData.metadata.title)) {
            editVideoInfo.setTitle(editData.metadata.title);
        }

        if (editData.metadata != null) {
            editVideoInfo.setMusicId(editData.metadata.musicId);
        }

        if (editData.property != null) {
            EditProperty editProperty = editData.property;
            editVideoInfo.setProperty(editProperty);
            editVideoInfo.setIsEdited(editProperty.isEdit);

            // Stage 1 marks the project as captured: the flag is set and "edit_from" is written as
            // "camera" into the description map, which is the same key the next check reads.
            boolean isCapture = editProperty.stage == 1;
            if (isCapture) {
                editVideoInfo.setCapture(isCapture);
                editVideoInfo.getDescription().put("edit_from", "camera");
            }

            // Capture is also inferred from metadata whose description already holds "edit_from"
            // as "camera", so such a project is flagged even when its stage is not 1. Both capture
            // checks run only when a property block exists.
            String editFrom = editData.metadata != null && editData.metadata.description != null
                    ? editData.metadata.description.get("edit_from") : null;
            if (!TextUtils.isEmpty(editFrom) && editFrom.equals("camera")) {
                editVideoInfo.setCapture(true);
            }
        }

        for (Timeline timeline : editData.timelines) {

            TimelineProperty timelineProperty = timeline.property;
            TimelineResources resource = timeline.resource;

            // The output size is taken only when both target dimensions are non-zero. Otherwise no
            // EditNvsTimelineInfoBase is set here, and the video-track branch and applyStickers
            // read whatever object the EditVideoInfo already holds.
            if (timelineProperty != null && timelineProperty.targetHeight != 0 && timelineProperty.targetWidth != 0) {
                EditNvsTimelineInfoBase editNvsTimelineInfoBase = new EditNvsTimelineInfoBase();
                editNvsTimelineInfoBase.getVideoSize().setWidth(timelineProperty.targetWidth);
                editNvsTimelineInfoBase.getVideoSize().setHeight(timelineProperty.targetHeight);
                editNvsTimelineInfoBase.setHadSetTimeLinePic(true);
                editVideoInfo.setEditNvsTimelineInfoBase(editNvsTimelineInfoBase);
            }
            //文字
            ArrayList<com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo> captionInfoList = new ArrayList<>();

            //贴纸图层
            List<com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip> stickerClipList = new ArrayList<com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip>();
            //clips列表
            EditVideoClip editVideoClip = new EditVideoClip();
            // These three lists stay index-aligned: each video clip appends one FileInfo, one
            // SelectVideo and one BClip, all carrying the same path and play rate.
            List<BClip> bClipList = new ArrayList<BClip>();
            List<FileInfo> videoList = new ArrayList<FileInfo>();
            List<SelectVideo> selectVideoList = new ArrayList<SelectVideo>();

            // Each track is tested against CaptionTrack, VideoTrack and StickerTrack in turn, and
            // a track of any other type adds nothing.
            for (GraphicTrack track : timeline.graphicTracks) {

                List<FontRes> fontRes = resource.fontRes;
                //文字
                if (track instanceof CaptionTrack) {
                    fillCaptions(timeline, captionInfoList, track, fontRes);
                }

                //视频
                if (track instanceof VideoTrack) {
                    VideoTrack videoTrack = (VideoTrack) track;

                    // Only the left volume becomes the native volume. The mute flag is written
                    // onto the timeline info object, so this branch needs that object to exist.
                    editVideoInfo.setNativeVolume(videoTrack.leftVolume);
                    editVideoInfo.getEditNvsTimelineInfoBase().setMute(videoTrack.mute);

                    for (VideoClip videoItem : videoTrack.videoClips) {
                        BVideo bVideo = new BVideo();
                        Long totalTime = videoItem.duration;
                        // Clips with resType 0 ignore their stored duration and get a fixed one,
                        // 6500000 when preset and 3000000 otherwise, and are marked mediaFileType
                        // 0. Any other resType keeps the clip's own duration.
                        if (videoItem.resType == 0) {
                            if (videoItem.isPreset) {
                                bVideo.duration = 6500000L;
                            } else {
                                bVideo.duration = 3000000L;
                            }
                            bVideo.mediaFileType = 0;
                        } else {
                            bVideo.duration = totalTime;
                        }
                        bVideo.playRate = videoItem.speedRate;

                        //clip
                        BClip bClip = new BClip();
                        bClip.id = videoItem.resId;
                        bClip.isPreset = videoItem.isPreset;
                        // Start and end come from the trim range. inPoint and outPoint feed both
                        // the in/out points and the original start and end, so the originals are
                        // not seeded from the trims.
                        bClip.setStartTime(videoItem.trimIn); //使用trim时间
                        bClip.setEndTime(videoItem.trimOut); //使用trim时间

                        // clipMediaType mirrors resType as a two-way split: 0 stays 0 and any
                        // other value becomes 1.
                        if (videoItem.resType == 0) {
                            bClip.clipMediaType = 0;
                        } else {
                            bClip.clipMediaType = 1;
                        }
                        bClip.isMute = videoItem.mute;
                        bClip.setInPoint(videoItem.inPoint);
                        bClip.setOutPoint(videoItem.outPoint);

                        bClip.originalStartTime = videoItem.inPoint;
                        bClip.originalEndTime = videoItem.outPoint;

                        FileInfo fileInfo = new FileInfo();
                        SelectVideo selectVideo = new SelectVideo();


                        // A linear search over resource.videoRes takes the first entry whose id
                        // equals the clip's resId. With no match the path stays at the BVideo
                        // default and is copied as such into the FileInfo, SelectVideo and BClip.
                        for (VideoRes videoRes : resource.videoRes) {
                            if (videoItem.resId.equals(videoRes.id)) {
                                bVideo.videoPath = videoRes.path;
                                break;
                            }
                        }

                        bClip.bVideo = bVideo;
                        selectVideo.setVideoPath(bVideo.videoPath);
                        selectVideo.playRate = bVideo.playRate;
                        fileInfo.setFilePath(bVideo.videoPath);
                        fileInfo.playRate = bVideo.playRate;

                        bClip.videoPath = bVideo.videoPath;
                        bClip.playRate = bVideo.playRate;

                        videoList.add(fileInfo);
                        selectVideoList.add(selectVideo);
                        bClipList.add(bClip);
                    }
                    // The shared lists are stored again after each video track. With several video
                    // tracks in one timeline, the clip lists keep growing across those tracks.
                    editVideoInfo.setVideoList(videoList);
                    editVideoInfo.setSelectVideoList(selectVideoList);
                    editVideoClip.setBClipList(bClipList);

                    //转场
                    List<VideoTransition> transition = videoTrack.transition;
                    // The transition list is replaced only when this track has transitions, so an
                    // empty list leaves any earlier transition list in place.
                    if (CollectionUtils.isNotEmpty(transition)) {
                        List<TransitionInfo> nwTransitionInfoList = buildTransitions(resource, transition);
                        editVideoInfo.setTransitionInfoList(nwTransitionInfoList);
                    }

                    //滤镜
                    List<FilterInfo> filterInfoList = new ArrayList<>();
                    List<VideoFilter> videoFilterList = videoTrack.filter;
                    if (CollectionUtils.isNotEmpty(videoFilterList)) {
                        // Every filter is converted, but only the first becomes the
                        // EditVideoInfo's filter. The other entries are dropped along with the
                        // local list.
                        fillFilters(resource, videoFilterList, filterInfoList);
                        if (filterInfoList.size() > 0) {
                            editVideoInfo.setFilterInfo(filterInfoList.get(0));
                        }
                    }

                    //特效
                    List<VideoFx> fxList = videoTrack.fx;
                    if (CollectionUtils.isNotEmpty(fxList)) {
                        List<EditEffectClip> effectClipList = new ArrayList<>();
                        // Each VideoFx becomes one EditEffectClip. fx.id is kept as the build id,
                        // and fx.resId is kept as the effect id and used to look up the resource.
                        for (VideoFx fx : fxList) {
                            EditEffectClip editEffectClip = new EditEffectClip();
                            EffectListItem effectListItem = new EffectListItem();
                            EffectInfo effectInfo = new EffectInfo();
                            editEffectClip.setEffectListItem(effectListItem);
                            editEffectClip.setPreset(fx.isPreset);
                            PreviewItem previewItem = new PreviewItem();
                            effectInfo.setBuildId(fx.id);
                            effectInfo.setEffectId(fx.resId);

                            if (CollectionUtils.isNotEmpty(resource.videoFxRes)) {
                                for (VideoFxRes videoFxRes : resource.videoFxRes) {
                                    // The first videoFxRes whose videoFxid equals resId supplies
                                    // colour, licence, path, name, cover and type. Without a match
                                    // the effect keeps only its ids and timings.
                                    if (StringUtils2.isEqual(videoFxRes.videoFxid, fx.resId)) {
                                        editEffectClip.setColor(videoFxRes.color);
                                        effectInfo.setLic(videoFxRes.lic);
                                        effectInfo.setPath(videoFxRes.path);
                                        effectInfo.setName(videoFxRes.name);
                                        previewItem.setCover(videoFxRes.cover);
                                        editEffectClip.setEffectType(videoFxRes.type);
                                        break;
                                    }
                                }
                            }

                            effectListItem.setPreviewItem(previewItem);
                            effectListItem.setEffectInfo(effectInfo);

                            editEffectClip.setEffectListItem(effectListItem);


                            // The speed-time and stand-time ranges are all seeded from the same
                            // inPoint and outPoint, and the duration is their difference. For
                            // example, inPoint 2000 and outPoint 5000 give a duration of 3000 on
                            // both time bases.
                            editEffectClip.setDuration(fx.outPoint - fx.inPoint);
                            editEffectClip.setSpeedTimeTrimIn(fx.inPoint);
                            editEffectClip.setSpeedTimeTrimOut(fx.outPoint);
                            editEffectClip.setStandTimeTrimIn(fx.inPoint);
                            editEffectClip.setStandTimeTrimOut(fx.outPoint);
                            editEffectClip.setStandTimeStart(fx.inPoint);
                            editEffectClip.setStandTimeEnd(fx.outPoint);


                            editEffectClip.setAppendBClipId(fx.bindClipId);
                            effectClipList.add(editEffectClip);

                        }

                        editVideoInfo.setEffectClipList(effectClipList);
                    }
                }

                //贴纸
                if (track instanceof StickerTrack) {
                    // Each sticker track yields one EditFxStickerClip. Its file, licence and name
                    // come from the first stickerRes whose stickerId equals the track's stickerId.
                    com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip editFxStickerClip = new com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip();
                    com.bilibili.bbq.editor.videoeditor.sticker.bean.EditFxSticker editFxSticker = new com.bilibili.bbq.editor.videoeditor.sticker.bean.EditFxSticker();
                    List<StickerRes> stickerRes = resource.stickerRes;
                    if (CollectionUtils.isNotEmpty(stickerRes)) {
                        for (StickerRes stickerRes1 : stickerRes) {
                            if (stickerRes1.stickerId.equals(((StickerTrack) track).stickerId)) {
                                editFxSticker.setLicPath(stickerRes1.lic);
                                editFxSticker.setFilePath(stickerRes1.path);
                                editFxSticker.setName(stickerRes1.name);
                                if (stickerRes1.type != null) {
                                    editFxStickerClip.setStickerType(Integer.valueOf(stickerRes1.type));
                                }
                                break;
                            }
                        }
                    }
                    editFxStickerClip.setEditFxSticker(editFxSticker);
                    StickerTrack stickerTrack = (StickerTrack) track;
                    // Only scaleX is read, so the sticker is restored with one scale factor. Every
                    // trim-in field starts at the track inPoint, and zOrder becomes the z value.
                    editFxStickerClip.setScaleFactor(stickerTrack.transform.scaleX);
                    editFxStickerClip.setSpeedTimeTrimIn(track.inPoint);
                    editFxStickerClip.setSpeedTimeTrimOut(track.outPoint);
                    editFxStickerClip.setClipSpeedTimeTrimIn(track.inPoint);
                    editFxStickerClip.setClipStandTimeTrimIn(track.inPoint);
                    editFxStickerClip.setDuration(track.duration);
                    editFxStickerClip.setZValue(Float.valueOf(track.zOrder));
                    editFxStickerClip.setPreset(track.isPreset);
                    editFxStickerClip.setAppendBClipId(track.bindClipId);

                    // The fxId saved in the track is reused as it is, unlike applyStickers, which
                    // gets a new id from StickerBinder.
                    editFxSticker.setFxId(stickerTrack.fxId);


                    Transform2D transform2D = stickerTrack.transform;

                    editFxStickerClip.setRotationZ(transform2D.rotation);

                    // The translation is the transform's transX and transY converted to float. The
                    // two log lines that follow only record the transform.
                    com.bilibili.bbq.editor.videoeditor.editdata.PointF pos = new com.bilibili.bbq.editor.videoeditor.editdata.PointF(transform2D.transX.floatValue(), transform2D.transY.floatValue());
                    BLog.e("VideoEditControlPanelFragment", "scaleFactorscaleFactor=,transform=" + transform2D.toString());
                    BLog.e("VideoEditControlPanelFragment", "scaleFactor" + stickerTrack.transform.scaleX + ",rotation=" + transform2D.toString());

                    editFxStickerClip.setTranslationPointF(pos);

                    stickerClipList.add(editFxStickerClip);
                }
            }
            // The per-timeline collections are stored after all graphic tracks have been seen. The
            // EditVideoClip holds a BClip list only if a video track set one.
            editVideoInfo.setCaptionInfoList(captionInfoList);
            editVideoInfo.setEditFxStickerClipList(stickerClipList);
            editVideoInfo.setEditVideoClip(editVideoClip);

            // Music is read after the graphic tracks of each timeline and always replaces the
            // EditorMusicInfo, with an empty list when the timeline has no usable audio.
            fillMusicInfo(editVideoInfo, timeline, resource);
        }

        return editVideoInfo;
    }

    /**
     * Builds a fresh EditorMusicInfo from the first CommonAudioFileTrack among the audio tracks.
     * Tracks of other AudioTrack types before it are skipped, and any track after it is ignored
     * because of the break.
     */
    private static void fillMusicInfo(EditVideoInfo editVideoInfo, Timeline timeline, TimelineResources resource) {

        EditorMusicInfo editorMusicInfo = new EditorMusicInfo();
        ArrayList<BMusic> bMusicList = new ArrayList<>();
        //音乐列表
        List<AudioTrack> audioTrackList = timeline.audioTracks;
        if (CollectionUtils.isNotEmpty(audioTrackList)) {
            for (AudioTrack audioTrack : audioTrackList) {
                if (audioTrack instanceof CommonAudioFileTrack) {
                    CommonAudioFileTrack commonAudioFileTrack = (CommonAudioFileTrack) audioTrack;
                    if (CollectionUtils.isNotEmpty(commonAudioFileTrack.audioClips)) {
                        for (int i = 0; i < commonAudioFileTrack.audioClips.size(); i++) {
                            List<AudioRes> audioResList = resource.audioRes;

                            AudioFileClip audioFileClip = commonAudioFileTrack.audioClips.get(i);
                            AudioRes tempAudioRes = null;
                            if (CollectionUtils.isNotEmpty(audioResList)) {
                                for (AudioRes audioRes : audioResList) {
                                    // Each clip is matched to the first AudioRes whose bgmId
                                    // equals the clip's resId, compared with ==.
                                    if (audioRes.bgmId == audioFileClip.resId) {
                                        tempAudioRes = audioRes;
                                        break;
                                    }
                                }
                                // A clip with no matching AudioRes ends the loop, so that clip and
                                // every later clip of the track are left out. When audioRes is
                                // empty, no clip adds anything.
                                if (tempAudioRes == null) {
                                    break;
                                }

                                Bgm bgm = new Bgm();
                                bgm.muid = tempAudioRes.bgmId;
                                bgm.name = tempAudioRes.name;
                                bgm.musicians = tempAudioRes.singer;
                                bgm.cover = tempAudioRes.cover;
                                // The resource duration is multiplied by 1000 for the Bgm, while
                                // the BMusic total time uses the clip's own duration unscaled.
                                bgm.duration = tempAudioRes.duration * 1000L;

                                // The builder copies the clip's in and out points, trims, speed,
                                // lock state and bound video clip id, and uses the left volume as
                                // the music ratio. The Bgm carries the resource's display fields.
                                BMusic bMusic = new BMusic.BMusicBuilder().setBgm(bgm).setBgmSid(tempAudioRes.bgmId)
                                        .setLocalPath(tempAudioRes.path)
                                        .setMusicName(tempAudioRes.name)
                                        .setInPoint(audioFileClip.inPoint)
                                        .setOutPoint(audioFileClip.outPoint)
                                        .setTrimIn(audioFileClip.trimIn)
                                        .setTrimOut(audioFileClip.trimOut)
                                        .setPreset(audioFileClip.isPreset)
                                        .setPlayRate(audioFileClip.speedRate)
                                        .setLocked(audioFileClip.locked)
                                        .setTotalTime(audioFileClip.duration)
                                        .setAppendBClipId(audioFileClip.bindVideoClipId)
                                        .setRatioMusic(audioFileClip.leftVolume)
                                        .build();
                                bMusicList.add(bMusic);
                            }
                        }
                    }
                    //只处理第一条音频轨
                    break;
                }
            }

        }

        editorMusicInfo.bMusicList = bMusicList;
        editVideoInfo.setEditorMusicInfo(editorMusicInfo);
    }

    /**
     * Appends one FilterInfo per VideoFilter, in input order, to the caller's list. The resource
     * lookup has no break, so when several filterRes share an id the last one's licence, path and
     * name win. With no match those fields stay unset.
     */
    private static void fillFilters(TimelineResources resource, List<VideoFilter> videoFilterList, List<FilterInfo> filterInfoList) {
        for (VideoFilter videoFilter : videoFilterList) {
            FilterInfo filterInfo = new FilterInfo();
            filterInfo.filter_intensity = videoFilter.density;
            filterInfo.inPoint = videoFilter.inPoint;
            filterInfo.outPoint = videoFilter.outPoint;
            filterInfo.filter_type = videoFilter.filterType;
            filterInfo.filter_id = videoFilter.filterId;
            filterInfo.setId(Integer.valueOf(videoFilter.resId));

            for (FilterRes filterRes : resource.filterRes) {
                if (StringUtils2.isEqual(filterRes.id, videoFilter.resId)) {
                    filterInfo.filter_lic = filterRes.lic;
                    filterInfo.filter_path = filterRes.path;
                    filterInfo.filter_name = filterRes.name;
                }
            }
            filterInfoList.add(filterInfo);
        }
    }

    /**
     * Returns a list with exactly one TransitionInfo per VideoTransition, keeping the previous and
     * next clip ids. The first transitionRes whose transId equals the transition's resId fills the
     * cover, file, licence and UUID. With no match the UUID also stays unset.
     */
    @NotNull
    private static List<TransitionInfo> buildTransitions(TimelineResources resource, List<VideoTransition> transition) {
        List<TransitionInfo> nwTransitionInfoList = new ArrayList<>();
        for (VideoTransition videoTransition : transition) {
            TransitionInfo transitionInfo = new TransitionInfo();
            transitionInfo.preBClipId = videoTransition.preBClipId;
            transitionInfo.selectId = Integer.valueOf(videoTransition.transId);
            transitionInfo.nextBClipId = videoTransition.nextBClipId;

            for (VideoTransitionRes videoTransitionRes : resource.transitionRes) {
                if (StringUtils2.isEqual(videoTransition.resId, videoTransitionRes.transId)) {
                    transitionInfo.imgUrl = videoTransitionRes.cover;
                    transitionInfo.transitionFile = videoTransitionRes.path;
                    transitionInfo.transitionFileLic = videoTransitionRes.lic;
                    transitionInfo.transitionUUID = videoTransition.resId;
                    break;
                }
            }
            nwTransitionInfoList.add(transitionInfo);
        }
        return nwTransitionInfoList;
    }

    /**
     * The caption track is matched against the font list by comparing its captionId with each
     * fontId. Every matching font adds its own CaptionInfo, so no match adds nothing and duplicate
     * font ids add duplicate captions.
     */
    private static void fillCaptions(Timeline timeline, List<CaptionInfo> captionInfoList, GraphicTrack track, List<FontRes> fontRes) {
        for (FontRes captionStyleItemN : fontRes) {

            CaptionInfo captionInfo = null;

            if (StringUtils2.isEqual(((CaptionTrack) track).captionId, captionStyleItemN.fontId)) {
                captionInfo = new CaptionInfo();
                captionInfo.fontColor = ((CaptionTrack) track).fontStyle.textColor;
                captionInfo.font = captionStyleItemN.path;
                captionInfo.assetsPath = captionStyleItemN.path;
                captionInfo.text = ((CaptionTrack) track).content;
                // text keeps the content as entered, and textOrigin holds the same content with
                // its line breaks removed by LineBreakUtils.
                captionInfo.textOrigin = LineBreakUtils.removeLineBreaks(((CaptionTrack) track).content);

                Transform2D nwTransform2D = ((CaptionTrack) track).transform;
                captionInfo.anchorX = nwTransform2D.anchorX;
                captionInfo.anchorY = nwTransform2D.anchorY;
                captionInfo.capTimeDuration = ((CaptionTrack) track).duration;
                // As with stickers, only scaleX sets the caption scale.
                captionInfo.captionScale = nwTransform2D.scaleX;
                captionInfo.fontSize = ((CaptionTrack) track).fontStyle.fontSize;
                // The outline colour is built from the same textColor integer as fontColor, split
                // into r, g, b and a channels by EditorUtils.intToNvsColor.
                NvsColor nvsColor = EditorUtils.intToNvsColor(((CaptionTrack) track).fontStyle.textColor);
                captionInfo.outLineColor = new CaptionInfo.Color(nvsColor.r
                        , nvsColor.g
                        , nvsColor.b
                        , nvsColor.a);
                captionInfo.outLineWidth = ((CaptionTrack) track).fontStyle.outlineWidth;
                captionInfo.pos = new BPointF(nwTransform2D.transX.floatValue(), ((CaptionTrack) track).transform.transY.floatValue());
                captionInfo.rotation = nwTransform2D.rotation;
                captionInfo.assetsPath = captionStyleItemN.path;
                // captionId is converted with Long.valueOf to become the numeric id, while idFont
                // comes from the font style's resId.
                captionInfo.id = Long.valueOf(((CaptionTrack) track).captionId);
                captionInfo.idFont = ((CaptionTrack) track).fontStyle.resId;
                captionInfo.inPoint = track.inPoint;
                captionInfo.outPoint = track.outPoint;
                captionInfoList.add(captionInfo);
            }
        }
    }

    /**
     * Serialisation in the other direction is delegated unchanged to EditDataConverter.
     */
    public static EditData toEditData(EditVideoInfo editVideoInfo) {
        return EditDataConverter.toEditData(editVideoInfo);
    }

    /**
     * 应用模板
     */
    public static EditVideoInfo applyTemplate(EditVideoInfo editVideoInfo, TemplateThemeBean template) {

        // Mutates and returns the same EditVideoInfo, and returns the input untouched when either
        // argument is null. Music runs first, effects second and stickers last. Each step reads
        // the BClip list already in editVideoInfo, so the clips must be in place before this call.
        // A template part with an empty list leaves the matching existing data unchanged.
        if (editVideoInfo == null || template == null) {
            return editVideoInfo;
        }

        applyTemplateMusic(editVideoInfo, template);
        applyEffects(editVideoInfo, template);

        applyStickers(editVideoInfo, template);

        return editVideoInfo;
    }

    //最后处理贴纸
    private static void applyStickers(EditVideoInfo editVideoInfo, TemplateThemeBean template) {

        // Replaces the sticker list with one preset clip per template sticker. It also appends
        // copies of the new clips to the existing clone list, which is not cleared first. z values
        // rise with list order: 0 for the first sticker, 1 for the second, and so on.
        if (CollectionUtils.isNotEmpty(template.stickerList)) {
            List<BClip> bClipList = editVideoInfo.getBClipList();
            List<com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip> stickerClipList = new ArrayList<com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip>();
            float zValue = 0;
            for (TemplateStickerBean stickerTemplate : template.stickerList) {

                com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip editFxStickerClip = new com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip();
                EditFxSticker editFxSticker = new EditFxSticker();
                editFxSticker.setLicPath(stickerTemplate.lic);
                editFxSticker.setFilePath(stickerTemplate.name);

                // The template's name is used as the file path, and that package is registered
                // through StickerBinder with its licence. The returned id becomes the fxId.
                String fxId = StickerBinder.bind(editFxSticker.getFilePath(), editFxSticker.getLicPath());
                editFxSticker.setFxId(fxId);

                // Template offsets and durations are multiplied by 1000 before they are used
                // against the clip list.
                Long startTemplateTime = stickerTemplate.timePosition * 1000L;
                Long totalTime = stickerTemplate.duration * 1000L;

                //标准时间轴指定的时间位置
                long time = EditUtil.getTotalDuration(bClipList, false) - startTemplateTime;

                // timeSide 1 anchors the sticker from the start: its stand-time trim-in is just
                // the template offset and no clip is bound. Any other value counts back from the
                // end. With a total of 10000 and an offset of 3000 the point 7000 is located, the
                // clip there is bound, and getClipOffset's value for that clip becomes the
                // trim-in. If no clip covers that point, neither the trim-in nor the binding is
                // set.
                if (stickerTemplate.timeSide == 1) { //从前往后贴

                    editFxStickerClip.setClipStandTimeTrimIn(startTemplateTime);

                } else { //从后往前贴
                    BClip clip = EditUtil.getClipAt(time, bClipList);

                    if (clip != null) {
                        //该BClipId下的TrimIn
                        long standTimeTrimIn = EditUtil.getClipOffset(time, bClipList, clip, true);

                        editFxStickerClip.setClipStandTimeTrimIn(standTimeTrimIn);
                        editFxStickerClip.setAppendBClipId(clip.id);
                        editFxStickerClip.setAppendBClipVideoPath(clip.videoPath);
                    }

                }

                editFxStickerClip.setEditFxSticker(editFxSticker);
                // The template's scaleY sets both the scale factor and its clone.
                editFxStickerClip.setScaleFactor(stickerTemplate.scaleY);
                editFxStickerClip.setScaleFactorClone(stickerTemplate.scaleY);
                editFxStickerClip.setDuration(totalTime);
                editFxStickerClip.setPreset(true);
                editFxStickerClip.setZValue(zValue);
                PointF pos = new PointF();
                // The position uses the timeline's video size, so an EditNvsTimelineInfoBase must
                // already be set on the info.
                computeStickerPosition(editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize(), pos, stickerTemplate);
                editFxStickerClip.setTranslationPointF(pos);

                zValue++;
                stickerClipList.add(editFxStickerClip);
            }

            if (CollectionUtils.isNotEmpty(stickerClipList)) {
                for (com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip clip : stickerClipList) {
                    editVideoInfo.getStickerClipListClone().add(clip.copy());
                }
            }
            editVideoInfo.setEditFxStickerClipList(stickerClipList);
        }

    }

    /**
     * Places a sticker on a three-by-three grid over the video size and writes the result into
     * pointF. Cell 0 is top-left and cells run left to right, then top to bottom. x grows
     * rightward from the centre and y grows upward. For a 1080 by 1920 video each cell is 360 by
     * 640, so cell 4 with no shift gives (0, 0) and cell 0 gives (-360, 640). A sudoku value
     * outside 0 to 8 leaves pointF unchanged.
     */
    public static void computeStickerPosition(Size videoWidgetSize, PointF pointF, TemplateStickerBean templateStickerBean) {

        int videoWidth = videoWidgetSize.getWidth();
        int videoHeight = videoWidgetSize.getHeight();

        //宫格 ，最小宫格是0，0
        float cellWidth = videoWidth * 1.0f / 3;
        float cellHeight = videoHeight * 1.0f / 3;

        //默认左上角是原点。
        float offsetX = templateStickerBean.transX * cellWidth;
        // The shifts are fractions of a cell: a transX of 0.5 moves the point 180 to the right on
        // a 1080-wide video, and a positive transY moves it up.
        float offsetY = templateStickerBean.transY * cellHeight;


        switch (templateStickerBean.sudoku) {
            case 0:
                //第一格
                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY;
                break;

            case 1:
                //第二格
                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX + cellWidth;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY;
                break;

            case 2:
                //第三格
                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX + cellWidth * 2;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY;
                break;

            case 3:
                //第四格
                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY - cellHeight;
                break;
            case 4:
                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX + cellWidth;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY - cellHeight;
                break;
            case 5:

                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX + cellWidth * 2;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY - cellHeight;
                break;

            case 6:
                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY - cellHeight * 2;
                break;
            case 7:

                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX + cellWidth;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY - cellHeight * 2;
                break;
            case 8:
                pointF.x = -videoWidth / 2.0f + cellWidth / 2 + offsetX + cellWidth * 2;
                pointF.y = videoHeight / 2.0f - cellHeight / 2 + offsetY - cellHeight * 2;
                break;

        }

        BLog.e("xxx", "x=" + pointF.x + ",y=" + pointF.y);
    }

    //再处理特效
    private static void applyEffects(EditVideoInfo editVideoInfo, TemplateThemeBean template) {

        // Replaces the effect list with one preset effect per template entry. Each effect package
        // is installed through EffectHelper, using the template name as its path, and the returned
        // id becomes the build id.
        if (CollectionUtils.isNotEmpty(template.effectList)) {

            List<EditEffectClip> effectClipList = new ArrayList<>();

            for (TemplateEffectBean effectTemplate : template.effectList) {

                EditEffectClip editEffectClip = new EditEffectClip();
                EffectListItem effectListItem = new EffectListItem();
                EffectInfo effectInfo = new EffectInfo();
                effectInfo.setLic(effectTemplate.lic);
                effectInfo.setPath(effectTemplate.name);
                effectInfo.setName(effectTemplate.name);

                Long startTemplateTime = effectTemplate.timePosition * 1000L;
                Long totalTime = effectTemplate.duration * 1000L;

                String buildInstallId = EffectHelper.Companion.installPackage(effectInfo.getPath(), effectInfo.getLic());

                effectInfo.setBuildId(buildInstallId);


                editEffectClip.setEffectListItem(effectListItem);
                effectListItem.setEffectInfo(effectInfo);


                editEffectClip.setEffectListItem(effectListItem);
                editEffectClip.setDuration(totalTime);
                editEffectClip.setPreset(true);


                List<BClip> bClipList = editVideoInfo.getBClipList();


                //标准时间轴指定的时间位置
                long inPoint = EditUtil.getTotalDuration(bClipList, false) - startTemplateTime;
                Long totalBallTime = effectTemplate.duration * 1000L;

                // timeSide 1 sets only the speed-time trim-in to the template offset. Otherwise
                // the effect is counted back from the end of the non-copy clip total and bound to
                // the clip found there, and its copy-time range ends at the copy total. The range
                // starts at that total minus the duration divided by the play rate, so a copy
                // total of 10000, a duration of 2000 and a play rate of 1 give 8000 to 10000.
                if (effectTemplate.timeSide == 1) { //从前往后贴

                    editEffectClip.setSpeedTimeTrimIn(startTemplateTime);

                } else { //从后往前贴
                    BClip clip = EditUtil.getClipAt(inPoint, bClipList);
                    editEffectClip.setDuration(totalBallTime);
                    //计算copy的情况
                    editEffectClip.setClipCopyTimeTrimIn((long) (EditUtil.getTotalDuration(bClipList, true) - totalBallTime * 1.0f / editEffectClip.getPlayRate()));
                    editEffectClip.setClipCopyTimeTrimOut(EditUtil.getTotalDuration(bClipList, true));


                    if (clip != null) {
                        editEffectClip.setAppendBClipId(clip.id);
                        editEffectClip.setAppendBClipVideoPath(clip.videoPath);
                    }

                }

                //相对于时间线位置,并且设置duration，cliplist支持copy的情况
                EditUtil.adjustEffectClipTime(editEffectClip, bClipList);

                effectClipList.add(editEffectClip);
            }

            editVideoInfo.setEffectClipList(effectClipList);
        }
    }

    //先处理可编辑音乐
    private static void applyTemplateMusic(EditVideoInfo editVideoInfo, TemplateThemeBean template) {

        // Replaces the music info with one preset BMusic per template track. Each track first
        // spans 0 to its duration scaled by 1000, and then its placement is set by timeSide.
        // Afterwards EditUtil.adjustMusicInPoints is given the clip list, and a clone of each
        // built BMusic is added to bMusicListClone.
        if (CollectionUtils.isNotEmpty(template.musicList)) {

            List<BClip> bClipList = editVideoInfo.getBClipList();
            EditorMusicInfo editorMusicInfo = new EditorMusicInfo();
            ArrayList<BMusic> bMusicList = new ArrayList<>();

            for (TemplateMusicBean templateMusicBean : template.musicList) {

                Bgm bgm = new Bgm();
                bgm.name = templateMusicBean.name;
                bgm.duration = templateMusicBean.duration * 1000L;


                BMusic.BMusicBuilder bMusicBuilder = new BMusic.BMusicBuilder().setBgm(bgm)
                        .setLocalPath(templateMusicBean.path)
                        .setMusicName(templateMusicBean.name)
                        .setInPoint(0)
                        .setOutPoint(bgm.duration)
                        .setTrimIn(0)
                        .setPreset(true)
                        .setTrimOut(bgm.duration)
                        .setTotalTime(bgm.duration);

                Long startTemplateTime = templateMusicBean.timePosition * 1000L;
                // timeSide 1 puts the in point at the template offset. Any other value counts back
                // from the end of the clips: a clip found at that point is bound, and
                // getClipOffset's value becomes the clip stand in point.
                if (templateMusicBean.timeSide == 1) { //从前往后贴
                    bMusicBuilder.setInPoint(startTemplateTime);
                } else { //从后往前贴

                    //开始时间位置。
                    long inPoint = EditUtil.getTotalDuration(bClipList, false) - startTemplateTime;

                    //从后往前寻找Clip,寻找在这个inpoint位置上的位置,假定Music位置比Clip长
                    Long totalBallTime = templateMusicBean.duration * 1000L;
                    BClip clip = EditUtil.getClipAt(inPoint, bClipList);

                    if (clip != null) {
                        //该BClipId下的TrimIn
                        long trimInPoint = EditUtil.getClipOffset(inPoint, bClipList, clip, true);

                        bMusicBuilder.setClipStandInPoint(trimInPoint);

                        //直接给条满
                        bMusicBuilder.setTotalTime(totalBallTime);
                        bMusicBuilder.setAppendBClipId(clip.id);

                    } else {
                        // When no clip covers that point, the music is bound to the first usable
                        // clip from its start, and the audio beyond the clips' total length is
                        // trimmed off the front. For example, audio of 15000 against clips
                        // totalling 10000 gives a trim-in of 5000, so the last 10000 of the audio
                        // plays.
                        BClip firstClip = findFirstUsableClip(bClipList);
                        if (firstClip != null) {
                            //audio比总时间线长的情况
                            long audioTrimIn = totalBallTime - totalClipDuration(bClipList, false);


                            bMusicBuilder.setClipStandInPoint(0);
                            bMusicBuilder.setTrimIn(audioTrimIn);
                            bMusicBuilder.setTotalTime(totalBallTime);

                            if (firstClip != null) {
                                bMusicBuilder.setAppendBClipId(firstClip.id);
                            }
                        }

                    }
                }
                BMusic bMusic = bMusicBuilder.build();
                bMusicList.add(bMusic);

                //默认是配乐模式
                editorMusicInfo.currentMode = 16;

            }

            editorMusicInfo.bMusicList = bMusicList;
            editVideoInfo.setEditorMusicInfo(editorMusicInfo);

            //相对于时间线位置
            EditUtil.adjustMusicInPoints(editorMusicInfo, bClipList);


            if (CollectionUtils.isNotEmpty(editorMusicInfo.bMusicList)) {
                for (BMusic bMusicClip : bMusicList) {

                    editorMusicInfo.bMusicListClone.add(bMusicClip.clone());
                }
            }

        }
    }

    /**
     * Returns the first clip whose startTime or endTime is non-zero, so clips with both at 0 are
     * passed over. An empty list, or one holding only such clips, gives null.
     */
    private static BClip findFirstUsableClip(List<BClip> bClipList) {
        if (CollectionUtils.isNotEmpty(bClipList)) {
            for (BClip clip : bClipList) {
                if (clip.startTime != 0 || clip.endTime != 0) {
                    return clip;
                }
            }
        }


        return null;
    }

    //原始clip在timerange的时间总长度
    private static long totalClipDuration(List<BClip> bClipList, boolean isCopy) {
        // Adds up getDuration(isCopy) of every clip, and an empty list yields 0.
        long clipTimeLineLength = 0;
        for (BClip clip : bClipList) {
            clipTimeLineLength += clip.getDuration(isCopy);
        }
        return clipTimeLineLength;
    }
}
