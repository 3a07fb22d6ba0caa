/*
 * Holds the whole editing state of one video project and turns it into export and reporting data.
 * The state covers source files from the base class, the selected videos, the clip container,
 * captions, voice recordings, transitions, the filter, effects, stickers, music and picture ratio,
 * plus a parent/child link and a free-form description map. prepare() must run after the video
 * list is set: it builds the selected-video list and the picture ratio from that list. clone()
 * builds a new instance that deep-copies most edit lists through the *Clone getters but shares
 * several references. getMaterialsInfoBean() condenses the chosen materials into a
 * MaterialsInfoBean.
 */
package com.bilibili.bbq.editor.videoeditor.editdata;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.common.VideoEngine;
import app.common.CollectionUtils;
import app.common.StringUtils2;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.capture.data.CaptureUsageInfo;
import com.bilibili.bbq.commons.data.MaterialsInfoBean;
import com.bilibili.bbq.editor.bean.EditMetadata;
import com.bilibili.bbq.editor.bean.EditProperty;
import com.bilibili.bbq.editor.ms.nvsstreaming.EditNvsTimelineInfoBase;
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClipDraft;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.SelectVideo;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoTypeUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip;
import com.bilibili.bbq.ms.picture.PictureRatioInfo;
import com.bilibili.bbq.ms.picture.SceneFxInfo;
import com.bilibili.bbq.ms.picture.Transform2DFxInfo;
import com.bilibili.bbq.ms.record.RecordInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * 视频编辑信息
 */
@Keep
public class EditVideoInfo extends EditVideoInfoBase implements Serializable {

    private static final String TAG = "EditVideoInfo";
    /**
     * Microseconds per second, used to floor clip durations to whole seconds. For example,
     * 3,700,000 becomes floor(3.7) * SECONDS = 3,000,000.
     */
    private static final long SECONDS = 1000000l;


    // 特效信息
    private List<EditEffectClip> mEffectClipList;
    // 字幕列表
    private List<CaptionInfo> mCaptionInfoList;
    // 配音列表
    private List<RecordInfo> mRecordInfoList;
    // 候选视频列表
    private List<SelectVideo> mSelectVideoList;
    // 音乐列表
    private EditorMusicInfo mEditorMusicInfo;
    // 转场信息
    private List<TransitionInfo> mTransitionInfoList;
    // 滤镜信息
    private FilterInfo mFilterInfo;
    //音乐信息
    private BMusic mBMusic;
    /**
     * Owns the BClip list that getBClipList(), the needMakeVideo() overloads, isImageVideo() and
     * the upload checks read. Those methods dereference it without a null check, so it must stay
     * non-null; init() creates it.
     */
    private EditVideoClip mEditVideoClip;
    //录制时使用的信息
    private CaptureUsageInfo mCaptureUsageInfo;
    // 当前编辑的Timeline信息
    private EditNvsTimelineInfoBase mEditNvsTimelineInfoBase;
    // 放视频贴纸
    private List<EditFxStickerClip> mEditFxStickerClipList;
    /**
     * Held and returned as is by getStickerClipListClone(); nothing here derives it from
     * mEditFxStickerClipList. clone() does not carry it over, so a clone starts with the empty
     * list from init().
     */
    private List<EditFxStickerClip> mFxStickerClipListClone;
    /**
     * When this already has a non-zero width and height, prepareEditNvsTimelineInfo() keeps it and
     * skips the timeline update. Otherwise it is filled from the timeline's video size.
     */
    private PictureRatioInfo mPictureRatioInfo;
    private List<Transform2DFxInfo> mTransform2DFxInfoList;
    private List<SceneFxInfo> mSceneFxInfoList;

    //该段已被编辑过
    private boolean mIsEdited;

    //本段是多P组成
    private boolean mIsMultiP;

    private String mMuxFilePath;

    private float mNativeVolume;//视频音量大小
    private boolean mEnableVolume;//是否允许调节音量

    //能否编辑
    private boolean mSupportEdit;

    //草稿的唯一标志
    private volatile long mDraftId;

    /**
     * clone() passes this same list object to the copy, so changes through either instance are
     * visible to both.
     */
    private List<Object> childIdx;

    private List<EditVideoInfo> childEditVideoInfo;
    // 跳转链接
    private String mJumpParam;

    /**
     * Neither this nor parentIdx nor the childEditVideoInfo entries are set by clone(); a clone
     * starts with no parent, index 0 and an empty child list.
     */
    private EditVideoInfo parentEditVideoInfo;

    private int parentIdx;

    /**
     * getMaterialsInfoBean() reports this as the svid, and a value of 0 selects root id 1 instead
     * of 0.
     */
    private int idx;

    private String title;

    private boolean isCapture;
    private String mCoverPath;

    private long musicId;

    /**
     * Public and also reachable through its accessors. clone() hands the same object to the copy
     * rather than duplicating it.
     */
    public EditProperty property;

    /**
     * Entries equal to "0" are dropped when getMaterialsInfoBean() builds the prop section.
     */
    private List<String> propIds;

    private List<String> topPickIds;

    /**
     * Read by key in getMaterialsInfoBean(): "create", "entrance", "musicid", "topicid", "itemid",
     * "templateId" and the "beauty_*" keys. clone() shares this map with the copy.
     */
    private Map<String, String> description = new HashMap<>();

    public List<String> getPropIds() {
        return propIds;
    }

    public void setPropIds(List<String> propIds) {
        this.propIds = propIds;
    }

    public  Map<String, String> getDescription() {
        return description;
    }

    public void setDescription(Map<String, String> description) {
        this.description = description;
    }

    public List<String> getTopPickIds() {
        return topPickIds;
    }

    public void setTopPickIds(List<String> topPickIds) {
        this.topPickIds = topPickIds;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public String getmCoverPath() {
        return mCoverPath;
    }

    public void setmCoverPath(String mCoverPath) {
        this.mCoverPath = mCoverPath;
    }

    public boolean isCapture() {
        return isCapture;
    }

    public void setCapture(boolean capture) {
        isCapture = capture;
    }

    public int getParentIdx() {
        return parentIdx;
    }

    public void setParentIdx(int parentIdx) {
        this.parentIdx = parentIdx;
    }

    public List<Object> getChildIdx() {
        return childIdx;
    }

    public void setChildIdx(List<Object> childIdx) {
        this.childIdx = childIdx;
    }

    public EditProperty getProperty() {
        return property;
    }

    public void setProperty(EditProperty property) {
        this.property = property;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public EditVideoInfo getParentEditVideoInfo() {
        return parentEditVideoInfo;
    }

    public void setParentEditVideoInfo(EditVideoInfo parentEditVideoInfo) {
        this.parentEditVideoInfo = parentEditVideoInfo;
    }

    public List<EditVideoInfo> getChildEditVideoInfo() {
        return childEditVideoInfo;
    }

    public void setChildEditVideoInfo(List<EditVideoInfo> childEditVideoInfo) {
        this.childEditVideoInfo = childEditVideoInfo;
    }


    public String getJumpParam() {
        return mJumpParam;
    }

    public void setJumpParam(String jumpParam) {
        mJumpParam = jumpParam;
    }

    public EditMetadata getMetadata() {
        return editMetadata;
    }

    public void setEditMetadata(EditMetadata metadata) {
        this.editMetadata = metadata;
    }

    /**
     * Declared after its accessors but created in init(); clone() shares this instance with the
     * copy.
     */
    private EditMetadata editMetadata;

    /**
     * The base constructor stores the caller, source, file list and time control first; init()
     * then fills every container this class needs.
     */
    public EditVideoInfo(String caller, String videoSrc, List<FileInfo> videoList,
            EditVideoTimeControl editVideoTimeControl) {
        super(caller, videoSrc, videoList, editVideoTimeControl);
        init();
    }

    public EditVideoInfo() {
        init();
    }

    /**
     * Creates the containers other methods iterate without checks, such as the clip, caption,
     * record, select-video and sticker lists. The effect list, transition list, filter, BMusic,
     * picture ratio and the scene and transform fx lists stay null until set. Volume defaults to
     * 0.5 with adjustment enabled, and editing is allowed.
     */
    private void init() {
        mEditNvsTimelineInfoBase = new EditNvsTimelineInfoBase();
        mEditVideoClip = new EditVideoClip();
        mCaptionInfoList = new ArrayList<>();
        mRecordInfoList = new ArrayList<>();
        mSelectVideoList = new ArrayList<>();
        mEditorMusicInfo = new EditorMusicInfo();
        mEditFxStickerClipList = new ArrayList<>();
        mFxStickerClipListClone = new ArrayList<>();
        childEditVideoInfo = new ArrayList<>();
        childIdx = new ArrayList<>();
        mEnableVolume = true;
        mNativeVolume = 0.5f;
        mIsEdited = false;
        mIsMultiP = false;
        mSupportEdit = true;
        mDraftId = System.currentTimeMillis();
        property = new EditProperty();
        editMetadata = new EditMetadata();
    }

    /**
     * Fails fast on an empty video list, then fills the selected videos, then the timeline info
     * and ratio. The result of prepareSelectVideoList() is ignored, so an already-filled selection
     * does not make prepare() fail; only a timeline update failure does.
     */
    public boolean prepare() {
        if (VideoEditUtils.isListEmpty(mVideoList)) {
            BLog.e(TAG, "failed prepare select video list for no videos to be edited");
            return false;
        }
        prepareSelectVideoList();
        if (!prepareEditNvsTimelineInfo()) {
            BLog.e(TAG, "prepareEditNvsTimelineInfo fail");
            return false;
        }
        return true;
    }

    /**
     * A non-empty existing selection is left untouched and yields false. Otherwise the list is
     * rebuilt with one SelectVideo per non-null FileInfo, carrying its path, play rate, cut flag
     * and duration. Input [a, null, b] gives two entries and true; an all-null input gives false.
     */
    private boolean prepareSelectVideoList() {
        if (!VideoEditUtils.isListEmpty(mSelectVideoList)) {
            return false;
        }
        mSelectVideoList = new ArrayList<>();
        if (VideoEditUtils.isListEmpty(mVideoList)) {
            return false;
        }

        for (FileInfo fileInfo : mVideoList) {
            if (fileInfo != null) {
                mSelectVideoList.add(
                        new SelectVideo(fileInfo.getFilePath(), fileInfo.playRate, fileInfo.isCut,
                                fileInfo.duration));
            }
        }
        return !VideoEditUtils.isListEmpty(mSelectVideoList);
    }

    private boolean prepareEditNvsTimelineInfo() {
        if (VideoEditUtils.isListEmpty(mVideoList)) {
            return false;
        }

        // A ratio restored with non-zero width and height is kept unchanged, and the timeline info
        // is then not updated from the engine at all.
        if (mPictureRatioInfo != null && mPictureRatioInfo.width != 0
                && mPictureRatioInfo.height != 0) {
            // 不改变比例
        } else {
            // On failure the method returns false before the ratio object is created or changed.
            if (!mEditNvsTimelineInfoBase.update(VideoEngine.getInstance(), mVideoList)) {
                BLog.e(TAG, "mEditNvsTimelineInfoBase update fail");
                return false;
            }
            if (mPictureRatioInfo == null) {
                mPictureRatioInfo = new PictureRatioInfo();
            }

            // Both the standard size and the current size get the same timeline dimensions. If the
            // size is null, the ratio object keeps whatever dimensions it was created with.
            Size size = mEditNvsTimelineInfoBase.getVideoSize();
            if (size != null) {
                mPictureRatioInfo.widthStand = size.getWidth();
                mPictureRatioInfo.heightStand = size.getHeight();
                mPictureRatioInfo.width = size.getWidth();
                mPictureRatioInfo.height = size.getHeight();
            }
        }

        return true;
    }

    public List<TransitionInfo> getTransitionInfoList() {
        return mTransitionInfoList;
    }

    public void setTransitionInfoList(List<TransitionInfo> transitionInfoList) {
        mTransitionInfoList = transitionInfoList;
    }


    public void setFilterInfo(FilterInfo filterInfo) {
        mFilterInfo = filterInfo;
    }

    public FilterInfo getFilterInfo() {
        return mFilterInfo;
    }

    public List<EditEffectClip> getEffectClipList() {
        return mEffectClipList;
    }

    public void setEffectClipList(List<EditEffectClip> effectClipList) {
        mEffectClipList = effectClipList;
    }

    /**
     * Keeps the preset clips of the current list, in their order, and appends the given list after
     * them. Current [P1, U1, P2] with given [U2] becomes [P1, P2, U2]; a null or empty argument
     * leaves only [P1, P2]. The result is a new list, not the argument.
     */
    public void setCanEditEffectClipList(List<EditEffectClip> canEditEffectClipList) {
        List<EditEffectClip> tempList = new ArrayList<>();
        //先加入预制effect
        for (EditEffectClip effectClip : mEffectClipList) {
            if (effectClip.isPreset()) {
                tempList.add(effectClip);
            }
        }
        if (CollectionUtils.isNotEmpty(canEditEffectClipList)) {
            tempList.addAll(canEditEffectClipList);
        }
        mEffectClipList = tempList;
    }


    /**
     * Same preset-first merge as for effects, applied to stickers. It does nothing when no sticker
     * list is held, and it appends the argument without an emptiness check.
     */
    public void setCanEditStickerClipList(List<EditFxStickerClip> canEditStickerClipList) {
        if (mEditFxStickerClipList == null) {
            return;
        }
        List<EditFxStickerClip> tempList = new ArrayList<>();
        //先加入预制贴纸
        for (EditFxStickerClip stickerClip : mEditFxStickerClipList) {
            if (stickerClip.isPreset()) {
                tempList.add(stickerClip);
            }
        }
        tempList.addAll(canEditStickerClipList);
        mEditFxStickerClipList = tempList;
    }

    public BMusic getBMusic() {
        return mBMusic;
    }

    public void setBMusic(BMusic music) {
        mBMusic = music;
    }

    public float getNativeVolume() {
        return mNativeVolume;
    }

    public void setNativeVolume(float volume) {
        this.mNativeVolume = volume;
    }

    public boolean getEnableVolume() {
        return mEnableVolume;
    }

    public void setEnableVolume(boolean enableVolume) {
        this.mEnableVolume = enableVolume;
    }

    public PictureRatioInfo getPictureRatioInfo() {
        return mPictureRatioInfo;
    }

    public void setPictureRatioInfo(PictureRatioInfo pictureRatioInfo) {
        mPictureRatioInfo = pictureRatioInfo;
    }

    public List<Transform2DFxInfo> getTransform2DFxInfoList() {
        return mTransform2DFxInfoList;
    }

    public List<SceneFxInfo> getSceneFxInfoList() {
        return mSceneFxInfoList;
    }

    public void setSceneFxInfoList(List<SceneFxInfo> sceneFxInfoList) {
        mSceneFxInfoList = sceneFxInfoList;
    }

    /**
     * Always returns a new list, empty when the source is null or empty, with each element cloned
     * so edits to the result do not touch this object's entries.
     */
    public List<SceneFxInfo> getScenInfoListClone() {
        List<SceneFxInfo> list = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(mSceneFxInfoList)) {
            for (SceneFxInfo fx : mSceneFxInfoList) {
                list.add(fx.clone());
            }
        }
        return list;
    }

    /**
     * Same as the scene fx copy: a fresh list, never null, holding a clone of each element.
     */
    public List<Transform2DFxInfo> getTransform2DFxInfoListClone() {
        List<Transform2DFxInfo> list = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(mTransform2DFxInfoList)) {
            for (Transform2DFxInfo fx : mTransform2DFxInfoList) {
                list.add(fx.clone());
            }
        }
        return list;
    }

    public void setTransform2DFxInfoList(List<Transform2DFxInfo> transform2DFxInfoList) {
        mTransform2DFxInfoList = transform2DFxInfoList;
    }

    public List<CaptionInfo> getCaptionInfoList() {
        return mCaptionInfoList;
    }

    /**
     * fastjson skips getters marked serialize = false, so these derived copies are not written as
     * extra properties when the object is serialized.
     */
    @JSONField(serialize = false)
    public List<CaptionInfo> getCaptionInfoListClone() {
        List<CaptionInfo> list = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(mCaptionInfoList)) {
            for (CaptionInfo infoBean : mCaptionInfoList) {
                list.add(CaptionInfo.duplicate(infoBean));
            }
        }
        return list;
    }

    public void setCaptionInfoList(List<CaptionInfo> captionInfoList) {
        mCaptionInfoList = captionInfoList;
    }

    public List<RecordInfo> getRecordInfoList() {
        return mRecordInfoList;
    }

    @JSONField(serialize = false)
    public List<TransitionInfo> getTransitionInfoListClone() {
        List<TransitionInfo> transitionInfoList = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(mTransitionInfoList)) {
            for (TransitionInfo info : mTransitionInfoList) {
                transitionInfoList.add(info.clone());
            }
        }
        return transitionInfoList;
    }


    /**
     * Null entries are dropped rather than copied, so the result can be shorter than the source.
     */
    @JSONField(serialize = false)
    public List<RecordInfo> getRecordInfoListClone() {
        List<RecordInfo> recordInfoList = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(mRecordInfoList)) {
            for (RecordInfo recordInfo : mRecordInfoList) {
                if (recordInfo != null) {
                    recordInfoList.add(recordInfo.clone());
                }
            }

        }
        return recordInfoList;
    }

    public void setRecordInfoList(List<RecordInfo> recordInfoList) {
        mRecordInfoList = recordInfoList;
    }

    public void setSelectVideoList(List<SelectVideo> selectVideoList) {
        mSelectVideoList = selectVideoList;
    }

    public List<SelectVideo> getSelectVideoList() {
        return mSelectVideoList;
    }

    /**
     * Removes duplicates by videoPath, keeping the first occurrence and skipping empty paths.
     * Paths [a, b, a, ""] give [a, b]. The check is a linear scan for each element, and the
     * returned entries are the original objects, not copies.
     */
    @JSONField(serialize = false)
    public List<SelectVideo> getSingleSelectVideoList() {
        List<SelectVideo> selectList = new ArrayList<>();
        for (SelectVideo video : mSelectVideoList) {
            if (TextUtils.isEmpty(video.videoPath)) {
                continue;
            }
            boolean exist = false;
            for (SelectVideo vid : selectList) {
                if (video.videoPath.equals(vid.videoPath)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                selectList.add(video);
            }
        }
        return selectList;
    }

    @JSONField(serialize = false)
    public List<SelectVideo> getSelectVideoListClone() {
        List<SelectVideo> selectList = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(mSelectVideoList)) {
            for (SelectVideo video : mSelectVideoList) {
                selectList.add(video.clone());
            }
        }
        return selectList;
    }

    /**
     * Builds a standalone music info object. With no source it gets an empty list and mode 16.
     * Otherwise the mode and theme role are copied, and each BMusic is cloned with its bgm cloned
     * separately, so the copy shares no bgm object with this one.
     */
    @JSONField(serialize = false)
    public EditorMusicInfo getEditorMusicInfoClone() {
        EditorMusicInfo editorMusicInfo = new EditorMusicInfo();
        if (this.mEditorMusicInfo == null) {
            editorMusicInfo.bMusicList = new ArrayList<>();
            editorMusicInfo.currentMode = 16;
            return editorMusicInfo;
        }
        editorMusicInfo.currentMode = this.mEditorMusicInfo.currentMode;
        editorMusicInfo.setRoleInTheme(this.mEditorMusicInfo.getRoleInTheme());
        ArrayList<BMusic> bMusicList = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(this.mEditorMusicInfo.bMusicList)) {
            for (BMusic bMusic : this.mEditorMusicInfo.bMusicList) {
                BMusic temp = bMusic.clone();
                if (bMusic.bgm != null) {
                    temp.bgm = bMusic.bgm.clone();
                }
                bMusicList.add(temp);
            }
        }

        editorMusicInfo.bMusicList = bMusicList;
        return editorMusicInfo;
    }

    /**
     * Delegates to mEditVideoClip; excluded from serialization because the clip object carries the
     * data itself.
     */
    @JSONField(serialize = false)
    public List<BClip> getBClipList() {
        return mEditVideoClip.getBClipList();
    }

    /**
     * Writes into the held clip container, so a later setEditVideoClip() replaces what was set
     * here.
     */
    public void setBClipList(List<BClip> BClipList) {
        mEditVideoClip.setBClipList(BClipList);
    }

    @JSONField(serialize = false)
    public List<BClipDraft> getBClipDraftList() {
        return mEditVideoClip.getBClipDraftList();
    }

    public void setCaptureUsageInfo(CaptureUsageInfo captureUsageInfo) {
        this.mCaptureUsageInfo = captureUsageInfo;
    }

    public CaptureUsageInfo getCaptureUsageInfo() {
        return mCaptureUsageInfo;
    }

    public void setEditNvsTimelineInfoBase(EditNvsTimelineInfoBase editNvsTimelineInfoBase) {
        this.mEditNvsTimelineInfoBase = editNvsTimelineInfoBase;
    }

    public EditNvsTimelineInfoBase getEditNvsTimelineInfoBase() {
        return mEditNvsTimelineInfoBase;
    }

    public String getMuxFilePath() {
        return mMuxFilePath;
    }

    public void setMuxFilePath(String muxFilePath) {
        mMuxFilePath = muxFilePath;
    }

    public void setEditVideoClip(EditVideoClip editVideoClip) {
        this.mEditVideoClip = editVideoClip;
    }

    public EditVideoClip getEditVideoClip() {
        return mEditVideoClip;
    }


    /**
     * Relies on mEditVideoClip being non-null, which init() guarantees unless a setter cleared it.
     */
    @JSONField(serialize = false)
    public EditVideoClip getEditVideoClipClone() {
        return mEditVideoClip.clone();
    }

    /**
     * The total clip duration is floored to whole seconds before it is compared with the minimum
     * upload length. 4,900,000 becomes 4,000,000, so a 5,000,000 minimum would reject it.
     */
    public boolean supportUpload() {
        if ((long) (Math.floor(mEditVideoClip.getVideoDuration() * 1.0 / SECONDS) * SECONDS)
                >= mEditVideoTimeControl.getUploadVideoDurationMin()) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same whole-second flooring, then checks against the upper boundary. 60,900,000
     * floors to 60,000,000, which passes a boundary of 60,000,000.
     */
    public boolean supportMaxUpload() {
        if ((long) (Math.floor(mEditVideoClip.getVideoDuration() * 1.0 / SECONDS) * SECONDS)
                <= mEditVideoTimeControl.getVideoDurationMicrosecondsBoundary()) {
            return true;
        }
        return false;
    }

    public void setIsEdited(boolean edited) {
        this.mIsEdited = edited;
    }

    public boolean getIsEdited() {
        return this.mIsEdited;
    }

    /**
     * True when the project is edited, has more than one clip, or has a single clip of media type
     * 0, or a single clip whose original duration exceeds 60,000,000 microseconds. An unedited
     * project with no clips returns false.
     */
    public boolean needMakeVideo() {
        return mIsEdited || (getBClipList().size() == 1 && getDuration(false) > 60000000L) ||
                getBClipList().size() > 1
                || (getBClipList().size() == 1 && getBClipList().get(0).clipMediaType == 0);
    }

    /**
     * Sums each clip's original duration, returning 0 for an empty list; the isMusicTrimIn
     * argument is not used in the calculation.
     */
    private long getDuration(boolean isMusicTrimIn) {

        long duration = 0;

        if (CollectionUtils.isNotEmpty(getBClipList())) {
            for (BClip editClip : getBClipList()) {
                duration += editClip.getOriginDuration(false);
            }
        }
        return duration;
    }

    /**
     * Same rule as the no-argument overload without the duration check. Here the flag alone turns
     * a single-clip project into one that needs rendering.
     */
    public boolean needMakeVideo(boolean singleVideoEditPBoolean) {
        return mIsEdited || (getBClipList().size() > 1
                || (getBClipList().size() == 1 && getBClipList().get(0).clipMediaType == 0)
                || (getBClipList().size()) == 1 && singleVideoEditPBoolean);
    }

    //全部是图片类型
    public boolean isImageVideo() {
        // An empty clip list counts as not image-only; any clip with media type 1 makes the result
        // false.
        if (CollectionUtils.isEmpty(getBClipList())) {
            return false;
        }
        for (BClip bClip : getBClipList()) {
            if (bClip.clipMediaType == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Export parameters are built by EditExportHelper from the full state of this object.
     */
    public MuxInfo getMuxInfo(Context context) {
        return EditExportHelper.createMuxInfo(context, this);
    }

    public boolean getIsMultiP() {
        return mIsMultiP;
    }

    public void setIsMultiP(boolean isMultiP) {
        mIsMultiP = isMultiP;
    }

    public void setDraftId(long taskId) {
        mDraftId = taskId;
    }

    public long getDraftId() {
        return mDraftId;
    }

    public void setCanEdit(boolean canEdit) {
        mSupportEdit = canEdit;
    }

    public boolean getCanEdit() {
        return mSupportEdit;
    }

    public List<EditFxStickerClip> getEditFxStickerClipList() {
        return mEditFxStickerClipList;
    }

    public void setEditFxStickerClipList(List<EditFxStickerClip> editFxStickerClipList) {
        mEditFxStickerClipList = editFxStickerClipList;
    }

    /**
     * Returns the stored list itself, not a copy; getEditFxStickerClipListClone() is the method
     * that builds per-element copies.
     */
    public List<EditFxStickerClip> getStickerClipListClone() {
        return mFxStickerClipListClone;
    }

    public void setEditFxStickerClipListClone(
            List<EditFxStickerClip> FxStickerClipListClone) {
        mFxStickerClipListClone = FxStickerClipListClone;
    }

    /**
     * Each element is duplicated through copy(), and the result is a fresh list that is empty when
     * no stickers are held.
     */
    @JSONField(serialize = false)
    public List<EditFxStickerClip> getEditFxStickerClipListClone() {
        List<EditFxStickerClip> editFxStickerClipList = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(mEditFxStickerClipList)) {
            for (int i = 0; i < mEditFxStickerClipList.size(); i++) {
                editFxStickerClipList.add(mEditFxStickerClipList.get(i).copy());
            }
        }
        return editFxStickerClipList;
    }

    public EditorMusicInfo getEditorMusicInfo() {
        return mEditorMusicInfo;
    }

    public void setEditorMusicInfo(EditorMusicInfo musicInfo) {
        mEditorMusicInfo = musicInfo;
    }

    /**
     * Keeps the selected videos whose theme role VideoTypeUtil does not report as supported. It
     * iterates mSelectVideoList directly, so that list must be non-null.
     */
    @JSONField(serialize = false)
    public List<SelectVideo> getSelectVideosExcludeTheme() {
        List<SelectVideo> results = new ArrayList<>();
        for (SelectVideo video : mSelectVideoList) {
            if (!VideoTypeUtil.isSupportedType(video.getRoleInTheme())) {
                results.add(video);
            }
        }

        return results;
    }

    /**
     * Starts from the full constructor, so init() runs first and its defaults, including a new
     * draft id, are then overwritten. Records, captions, transitions, music, filter, effects,
     * select videos, clip, stickers, ratio and the fx lists are copied. The video list, time
     * control, gray control, timeline info, capture info, description, ids, property and metadata
     * are shared by reference.
     */
    @Override
    public EditVideoInfo clone() {
        EditVideoInfo editVideoInfo = new EditVideoInfo(getCaller(), getVideoSrc(), getVideoList(),
                getEditVideoTimeControl());
        editVideoInfo.setEditVideoGrayControl(mEditVideoGrayControl);
        editVideoInfo.setNativeVolume(mNativeVolume);
        editVideoInfo.setRecordInfoList(getRecordInfoListClone());
        editVideoInfo.setCaptionInfoList(getCaptionInfoListClone());
        editVideoInfo.setTransitionInfoList(getTransitionInfoListClone());
        editVideoInfo.setEditorMusicInfo(getEditorMusicInfoClone());
        if (mBMusic == null) {
            editVideoInfo.setBMusic(null);
        } else {
            editVideoInfo.setBMusic(BMusic.duplicate(mBMusic));
        }
        if (mFilterInfo == null) {
            editVideoInfo.setFilterInfo(null);
        } else {
            editVideoInfo.setFilterInfo(mFilterInfo.clone());
        }
        editVideoInfo.setEffectClipList(getEffectInfoClipListClone());
        if (mSelectVideoList == null) {
            editVideoInfo.prepareSelectVideoList();
        }
        editVideoInfo.setSelectVideoList(getSelectVideoListClone());
        editVideoInfo.setEditVideoClip(mEditVideoClip.clone());
        editVideoInfo.setIsEdited(mIsEdited);
        editVideoInfo.setIsMultiP(mIsMultiP);
        // The timeline info object is shared, so updating it through the clone also changes the
        // original.
        editVideoInfo.setEditNvsTimelineInfoBase(mEditNvsTimelineInfoBase);
        editVideoInfo.setDraftId(mDraftId);
        editVideoInfo.setCanEdit(mSupportEdit);
        editVideoInfo.setEnableVolume(mEnableVolume);
        editVideoInfo.setEditFxStickerClipList(getEditFxStickerClipListClone());
        editVideoInfo.setEditorMusicInfo(getEditorMusicInfoClone());
        editVideoInfo.setCaptureUsageInfo(mCaptureUsageInfo);
        editVideoInfo.setJumpParam(mJumpParam);
        // With no ratio set here, the copy keeps the null left by init().
        if (mPictureRatioInfo != null) {
            editVideoInfo.setPictureRatioInfo(mPictureRatioInfo.copy());
        }
        editVideoInfo.setTransform2DFxInfoList(getTransform2DFxInfoListClone());
        editVideoInfo.setSceneFxInfoList(getScenInfoListClone());
        editVideoInfo.setIdx(idx);
        // childIdx, propIds, topPickIds, description, property and editMetadata below are passed
        // by reference; only idx, title, capture flag, cover path and music id are plain values.
        editVideoInfo.setChildIdx(childIdx);
        editVideoInfo.setTitle(title);
        editVideoInfo.setCapture(isCapture);
        editVideoInfo.setmCoverPath(mCoverPath);
        editVideoInfo.setPropIds(propIds);
        editVideoInfo.setTopPickIds(topPickIds);
        editVideoInfo.setMusicId(musicId);
        editVideoInfo.setDescription(description);
        editVideoInfo.setProperty(property);
        editVideoInfo.setEditMetadata(editMetadata);


        return editVideoInfo;
    }

    @JSONField(serialize = false)
    public List<EditEffectClip> getEffectInfoClipListClone() {
        List<EditEffectClip> editEffectClipList = new ArrayList<>();
        if (!VideoEditUtils.isListEmpty(mEffectClipList)) {
            for (EditEffectClip editEffectClip : mEffectClipList) {
                // 兼容处理：防止其中有null
                if (editEffectClip != null) {
                    editEffectClipList.add(editEffectClip.copy());
                }
            }
        }

        return editEffectClipList;
    }

    /**
     * Nulls only the effect, sticker, caption and transition lists; music, recordings, clips and
     * every other field keep their values.
     */
    public void clear() {
        setEffectClipList(null);
        setEditFxStickerClipList(null);
        setCaptionInfoList(null);
        setTransitionInfoList(null);

    }

    /**
     * Music, caption, filter, transition, sticker and effect ids are read from the argument. The
     * svid, root id, prop ids and description come from this object, so both sources matter when
     * the argument is another instance.
     */
    public MaterialsInfoBean getMaterialsInfoBean(EditVideoInfo editVideoInfo) {

        MaterialsInfoBean infoBean = new MaterialsInfoBean();

        infoBean.setSvid(idx);

        // The first segment, index 0, is reported with root id 1; every other index gets 0.
        if (idx == 0) {

            infoBean.setRootId(1);

        } else {
            infoBean.setRootId(0);
        }

        if (editVideoInfo.getEditorMusicInfo() != null && CollectionUtils.isNotEmpty(
                editVideoInfo.getEditorMusicInfo().bMusicList)) {

            List<Long> id = new ArrayList<>();
            List<Float> volumes = new ArrayList<>();

            for (BMusic bMusic : editVideoInfo.getEditorMusicInfo().bMusicList) {

                // Preset music and entries with bgmSid -1 are skipped. Ids and volumes are added
                // together, so their positions stay aligned.
                if (!bMusic.isPreset && bMusic.bgmSid != -1L) {

                    id.add(Long.valueOf(bMusic.bgmSid));
                    volumes.add(Float.valueOf(bMusic.ratioMusic));

                }
            }

            MaterialsInfoBean.MusicBean musicBean = new MaterialsInfoBean.MusicBean();

            // The music bean is attached only when at least one id survived; volumes are then set
            // on the same attached object.
            if (CollectionUtils.isNotEmpty(id)) {
                musicBean.setId(id);
                infoBean.setMusic(musicBean);
            }

            if (CollectionUtils.isNotEmpty(volumes)) {
                musicBean.setVolumes(volumes);
            }
        }
        // The font bean is attached whenever captions exist, even if every idFont is 0 and its id
        // list ends up empty.
        if (CollectionUtils.isNotEmpty(editVideoInfo.getCaptionInfoList())) {
            List<Long> ids = new ArrayList<>();
            for (CaptionInfo captionInfo : editVideoInfo.getCaptionInfoList()) {
                if (captionInfo != null && captionInfo.idFont != 0) {
                    ids.add(Long.valueOf(captionInfo.idFont));
                }
            }
            MaterialsInfoBean.FontBean fontBean = new MaterialsInfoBean.FontBean();
            fontBean.setId(ids);
            infoBean.setFont(fontBean);
        }

        // A filter id of 0 is treated as no filter, and no filter bean is added.
        if (editVideoInfo.getFilterInfo() != null && editVideoInfo.getFilterInfo().getId() != 0) {
            MaterialsInfoBean.FilterBean filterBean = new MaterialsInfoBean.FilterBean();
            List<Long> id = new ArrayList<>();
            id.add(Long.valueOf(editVideoInfo.getFilterInfo().getId()));
            filterBean.setId(id);
            infoBean.setFilter(filterBean);
        }

        // As with fonts, the transitions bean is attached whenever transitions exist, even if
        // every selectId is 0.
        if (CollectionUtils.isNotEmpty(editVideoInfo.getTransitionInfoList())) {
            List<Long> filterIds = new ArrayList<>();

            for (TransitionInfo transitionInfo : editVideoInfo.getTransitionInfoList()) {
                if (transitionInfo.selectId != 0) {
                    filterIds.add(Long.valueOf(transitionInfo.selectId));
                }
            }

            MaterialsInfoBean.TransitionsBean transitionsBean = new MaterialsInfoBean.TransitionsBean();
            transitionsBean.setId(filterIds);
            infoBean.setTransitions(transitionsBean);
        }

        // Stickers follow the music rule: preset or id-0 stickers are skipped, and the bean is
        // attached only when some id remains.
        if (CollectionUtils.isNotEmpty(editVideoInfo.getEditFxStickerClipList())) {

            List<Long> stickerIds = new ArrayList<>();

            for (EditFxStickerClip stickerClip : editVideoInfo.getEditFxStickerClipList()) {
                if (!stickerClip.isPreset() && stickerClip.getEditFxSticker() != null
                        && stickerClip.getEditFxSticker().getId() != 0) {
                    stickerIds.add(Long.valueOf(stickerClip.getEditFxSticker().getId()));
                }

            }

            MaterialsInfoBean.StickerBean stickerBean = new MaterialsInfoBean.StickerBean();

            if (CollectionUtils.isNotEmpty(stickerIds)) {
                stickerBean.setId(stickerIds);
                infoBean.setSticker(stickerBean);
            }
        }
        // Effect ids are strings parsed with Long.valueOf, so a non-numeric id throws
        // NumberFormatException. The clip bean is attached even when the id list is empty.
        if (CollectionUtils.isNotEmpty(editVideoInfo.getEffectClipList())) {

            List<Long> clipIds = new ArrayList<>();

            for (EditEffectClip clip : editVideoInfo.getEffectClipList()) {
                if (!clip.isPreset() && clip.getEffectListItem() != null && clip.getEffectListItem().getEffectInfo() != null
                        && !TextUtils.isEmpty(clip.getEffectListItem().getEffectInfo().getEffectId())) {
                    clipIds.add(Long.valueOf(clip.getEffectListItem().getEffectInfo().getEffectId()));
                }
            }

            MaterialsInfoBean.ClipBean clipBean = new MaterialsInfoBean.ClipBean();
            clipBean.setId(clipIds);
            infoBean.setClip(clipBean);
        }

        // Prop ids equal to "0" are removed; the prop bean is attached only when some id remains.
        MaterialsInfoBean.PropBean propBean = new MaterialsInfoBean.PropBean();
        if (CollectionUtils.isNotEmpty(propIds)) {
            List<String> ret = new ArrayList<>();
            for (String id : propIds) {
                if (!StringUtils2.isEqual(id, "0")) {
                    ret.add(id);
                }
            }
            if (CollectionUtils.isNotEmpty(ret)) {
                propBean.setIdByStr(ret);
                infoBean.setProp(propBean);
            }
        }

        // These two beans are always attached, even when the description supplies nothing and they
        // stay empty.
        MaterialsInfoBean.CreateMethodBean methodBean = new MaterialsInfoBean.CreateMethodBean();
        MaterialsInfoBean.CreateSourcesBean sources = new MaterialsInfoBean.CreateSourcesBean();

        Map<String, String> description = getDescription();
        List<Integer> createMethodBeanList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(description)) {
            String create = description.get("create");
            String musicid = description.get("musicid");
            String topicid = description.get("topicid");
            String itemid = description.get("itemid");

            // "record" maps to 1, "template" to 3, and any other non-empty value to 2; a missing
            // value adds nothing.
            if (StringUtils2.isNotEmpty(create)) {
                if (StringUtils2.isEqual(create, "record")) {
                    createMethodBeanList.add(1);
                } else if (StringUtils2.isEqual(create, "template")) {
                    createMethodBeanList.add(3);
                } else {
                    createMethodBeanList.add(2);

                }

            }

            // "music" gives source 2 with musicid parsed as a long, "topic" gives 3 and "item"
            // gives 4, both with string ids, and any other value gives 1. With no entrance the
            // sources bean keeps its defaults.
            String entrance = description.get("entrance");
            if (StringUtils2.isNotEmpty(entrance)) {
                if (StringUtils2.isEqual(entrance, "music")) {
                    sources.setFrom(2);
                    if (StringUtils2.isNotEmpty(musicid)) {
                        ArrayList<Long> musicids = new ArrayList<>();
                        musicids.add(Long.valueOf(musicid));
                        sources.setId(musicids);
                    }
                } else if (StringUtils2.isEqual(entrance, "topic")) {
                    sources.setFrom(3);
                    if (StringUtils2.isNotEmpty(topicid)) {
                        List<String> topicids = new ArrayList<>();
                        topicids.add(topicid);
                        sources.setIdByStr(topicids);
                    }
                } else if (StringUtils2.isEqual(entrance, "item")) {
                    sources.setFrom(4);
                    if (StringUtils2.isNotEmpty(itemid)) {
                        List<String> itemids = new ArrayList<>();
                        itemids.add(itemid);
                        sources.setIdByStr(itemids);
                    }
                } else {
                    sources.setFrom(1);

                }


            }
        }
        methodBean.setId(createMethodBeanList);
        infoBean.setCreateMethod(methodBean);
        infoBean.setCreateSources(sources);


        MaterialsInfoBean.TemplatesBean templatesBean = new MaterialsInfoBean.TemplatesBean();
        List<Integer> templatesBeanList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(description)) {
            String id = description.get("templateId");
            // Any present value is parsed with Integer.valueOf, so a non-numeric templateId throws
            // NumberFormatException.
            if (id != null) {
                templatesBeanList.add(Integer.valueOf(id));
                templatesBean.setId(templatesBeanList);
                infoBean.setTemplate(templatesBean);
            }
        }

        // The makeup bean is attached whenever the description has entries, even if no beauty keys
        // exist. Boolean.valueOf yields true only for "true" in any letter case, the numeric
        // settings throw on non-numeric text, and buffing is read from the key "beauty_buffering".
        MaterialsInfoBean.MakeUpBean makeUpBean = new MaterialsInfoBean.MakeUpBean();
        if (CollectionUtils.isNotEmpty(description)) {

            String enable = description.get("beauty_enabled");
            if (!TextUtils.isEmpty(enable)) {
                makeUpBean.setEnabled(Boolean.valueOf(enable));

            }

            String whitening = description.get("beauty_whitening");
            if (!TextUtils.isEmpty(whitening)) {

                makeUpBean.setWhitening(Integer.valueOf(whitening));
            }

            String buffing = description.get("beauty_buffering");
            if (!TextUtils.isEmpty(buffing)) {
                makeUpBean.setBuffing(Integer.valueOf(buffing));
            }

            String face_lift = description.get("beauty_face_lift");

            if (!TextUtils.isEmpty(face_lift)) {
                makeUpBean.setFaceLift(Integer.valueOf(face_lift));
            }

            String big_eye = description.get("beauty_big_eye");

            if (!TextUtils.isEmpty(big_eye)) {
                makeUpBean.setBigEye(Integer.valueOf(big_eye));
            }
            infoBean.setMakeUpBean(makeUpBean);
        }


        return infoBean;
    }

}
