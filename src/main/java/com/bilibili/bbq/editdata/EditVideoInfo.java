/*
 * Holds the editing state of one video draft (selection, clips, music, filter, captions,
 * recordings, transitions, stickers, effects, theme, parent and child links) on top of the base
 * class's caller, source, file list and time control. Both constructors run init(), which fills
 * most collections and stamps a clock-based draft id. prepare() then derives the selection list
 * and timeline geometry from the base file list. The *Clone getters copy each list element by
 * element, and clone() assembles them into a new instance while sharing a few members by
 * reference. Duration and clip checks decide uploadability and rendering, and getMaterialsInfoBean
 * collects nonzero material ids.
 */
package com.bilibili.bbq.editdata;

import android.content.Context;
import androidx.annotation.Keep;
import android.text.TextUtils;

import common.CameraManager;
import common.ListUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClipDraft;
import com.bilibili.bbq.bean.BMusic;
import com.bilibili.bbq.bean.SelectVideo;
import com.bilibili.bbq.caption.CaptionInfo;
import com.bilibili.bbq.capture.data.CaptureUsageInfo;
import com.bilibili.bbq.eidtor.sticker.EditFxStickerClip;
import com.bilibili.bbq.eidtor.theme.EditInfoTheme;
import com.bilibili.bbq.jplayer.interactive.bean.MaterialsInfoBean;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.ms.music.EditorMusicInfo;
import com.bilibili.bbq.ms.picture.PictureRatioInfo;
import com.bilibili.bbq.ms.picture.SceneFxInfo;
import com.bilibili.bbq.ms.picture.Transform2DFxInfo;
import com.bilibili.bbq.ms.record.RecordInfo;
import com.bilibili.bbq.ms.transition.TransitionInfo;
import com.bilibili.bbq.mux.MuxInfo;
import com.bilibili.bbq.nvsstreaming.EditNvsTimelineInfoBase;
import app.common.CollectionUtils;
import com.bilibili.bbq.util.ThemeRoleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

@Keep
public class EditVideoInfo extends EditVideoInfoBase implements Serializable {
    /**
     * Microseconds in one second. supportUpload and supportMaxUpload divide clip durations by it
     * to round them to whole seconds, matching the microsecond boundary the time control exposes.
     */
    private static final long SECONDS = 1000 * 1000;
    private static final String TAG = "EditVideoInfo";
    /**
     * Timeline geometry filled by prepareEditNvsTimelineInfo. clone() hands this same instance to
     * the copy, so a change made through either object is seen by both.
     */
    private EditNvsTimelineInfoBase mEditNvsTimelineInfoBase;
    private CaptureUsageInfo mCaptureUsageInfo;
    private PictureRatioInfo mPictureRatioInfo;
    private BMusic mBMusic;
    private FilterInfo mFilterInfo;
    /**
     * The transition, 2D effect and scene effect lists start null, as do music, filter, ratio and
     * capture info, because init() does not create them. Their getters can return null until a
     * setter runs.
     */
    private List<TransitionInfo> mTransitionInfoList;
    private float mNativeVolume;
    private boolean mEnableVolume;
    private List<SelectVideo> mSelectVideoList;
    private EditVideoClip mEditVideoClip;
    private boolean mIsEdited;
    private String mMuxFilePath;
    private boolean mIsMultiP;
    /**
     * volatile, so a draft id written on one thread is visible to reads on another. init() seeds
     * it from the clock, and clone() copies it unchanged.
     */
    private volatile long mDraftId;
    private boolean mSupportEdit;
    private EditorMusicInfo mEditorMusicInfo;
    private EditInfoTheme mEditInfoTheme;   // 主题信息
    private List<EditFxStickerClip> mEditFxStickerClipList;//编辑页面贴纸
    private String mJumpParam;//跳转到编辑页面的路由参数
    private EditVideoInfo parentEditVideoInfo; //父知感视频
    private int parentIdx;  //父知感视频的fake_id
    /**
     * Created empty in init(). clone() copies neither this list nor the parent link, so a copy
     * starts with no children and a null parent.
     */
    private List<EditVideoInfo> childEditVideoInfo; //知感视频对应的子视频。
    private List<CaptionInfo> mCaptionInfoList; //字幕信息
    private List<RecordInfo> mRecordInfoList; //录音信息列表
    private List<Transform2DFxInfo> mTransform2DFxInfoList; //2d 特效
    private List<SceneFxInfo> mSceneFxInfoList;//场景特效
    /**
     * clone() passes this list by reference, so the copy and the original share one list of child
     * fake ids.
     */
    private List<ChildrenIdxBean> childIdx; //当前视频拥有的子视频fakeId
    private int idx; //当前视频的fakeId

    public String getmCoverPath() {
        return mCoverPath;
    }

    public void setmCoverPath(String mCoverPath) {
        this.mCoverPath = mCoverPath;
    }

    private String mCoverPath; //视频封面
    private boolean isCapture; //数据是否走过知感拍摄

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

    public List<ChildrenIdxBean> getChildIdx() {
        return childIdx;
    }

    public void setChildIdx(List<ChildrenIdxBean> childIdx) {
        this.childIdx = childIdx;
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

    private String title;   //每个视频的标题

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
        this.mJumpParam = jumpParam;
    }

    /**
     * The implicit base no-arg constructor runs first, then init() supplies every local default.
     */
    public EditVideoInfo() {
        init();
    }

    /**
     * Used by clone(). The base class keeps caller, source, file list and time control, and init()
     * then resets all local state, so everything else must be set afterwards.
     */
    public EditVideoInfo(String caller, String videoSrc, List<FileInfo> videos, EditVideoTimeControl control) {
        super(caller, videoSrc, videos, control);
        init();
    }

    /**
     * Gives the commonly read members non-null defaults: empty lists, and fresh clip, music, theme
     * and timeline objects. These stay non-null until a setter replaces them. Volume starts at
     * full (1.0) with sound enabled, and the state starts unedited, single-part and editable.
     */
    private void init() {
        mEditNvsTimelineInfoBase = new EditNvsTimelineInfoBase();
        mEditVideoClip = new EditVideoClip();
        mCaptionInfoList = new ArrayList<>();
        mRecordInfoList = new ArrayList<>();
        mSelectVideoList = new ArrayList<>();
        mEditorMusicInfo = new EditorMusicInfo();
        mEditFxStickerClipList = new ArrayList<>();
        childEditVideoInfo = new ArrayList<>(); //防止出现空指针
        childIdx = new ArrayList<>();
        mEditInfoTheme = new EditInfoTheme();  //主题信息初始化
        mEnableVolume = true;
        mNativeVolume = 1.0f;
        mIsEdited = false;
        mIsMultiP = false;
        mSupportEdit = true;
        // Defaults the draft id to the creation time in milliseconds; setDraftId replaces it.
        mDraftId = System.currentTimeMillis();
    }

    /**
     * 预处理，更新相关的媒体分析信息等
     */
    public boolean prepare() {
        // Without base-class files there is nothing to build the selection or timeline from, so
        // preparation logs and fails at once.
        if (CollectionUtils.isEmpty(mVideoList)) {
            BLog.e(TAG, "failed prepare select video list for no videos to be edited");
            return false;
        }
        //选择的视频列表
        prepareSelectVideoList();
        //时间轴基础信息
        if (!prepareEditNvsTimelineInfo()) {
            BLog.e(TAG, "prepareEditNvsTimelineInfo fail");
            return false;
        }
        // Reaching here means the timeline step succeeded. The selection step also returns false
        // when a selection already exists, so its result never blocks preparation.
        return true;
    }

    /**
     * Builds the selection from the base file list only when no selection exists yet. An existing
     * non-empty selection, for example one set through setSelectVideoList, is left untouched and
     * false is returned. Each non-null FileInfo adds one SelectVideo by file path, so files [a,
     * null, b] give two entries and a true result.
     */
    private boolean prepareSelectVideoList() {
        if (!CollectionUtils.isEmpty(mSelectVideoList)) {
            return false;
        }
        // Replaces a null or empty list with a fresh one before filling it.
        mSelectVideoList = new ArrayList<>();
        if (CollectionUtils.isEmpty(mVideoList)) {
            return false;
        }
        for (FileInfo fileInfo : mVideoList) {
            if (fileInfo == null) {
                continue;
            }
            mSelectVideoList.add(new SelectVideo(fileInfo.getFilePath()));
        }
        return !CollectionUtils.isEmpty(mSelectVideoList);
    }

    private boolean prepareEditNvsTimelineInfo() {
        if (CollectionUtils.isEmpty(mVideoList)) {
            return false;
        }
        // If the ratio already has a nonzero width and height, no timeline update runs. A ratio of
        // 1080 by 0 still triggers one.
        if (mPictureRatioInfo != null &&
                (mPictureRatioInfo.width != 0 &&
                        mPictureRatioInfo.height != 0)
                ) {
            return true;
        }
        // Measures the videos through the camera manager singleton and the file list. On failure
        // the ratio info stays as it was and preparation fails.
        if (!mEditNvsTimelineInfoBase.update(CameraManager.getInstance(), mVideoList)) {
            BLog.e(TAG, "mEditNvsTimelineInfoBase update fail");
            return false;
        }
        if (mPictureRatioInfo == null) {
            mPictureRatioInfo = new PictureRatioInfo();
        }
        // Only widthStand and heightStand are filled from the measured size, while width and
        // height are left as they were. The early return above therefore depends on other code
        // setting width and height. A null size still counts as success.
        Size videoSize = mEditNvsTimelineInfoBase.getVideoSize();
        if (videoSize != null) {
            mPictureRatioInfo.widthStand = videoSize.getWidth();
            mPictureRatioInfo.heightStand = videoSize.getHeight();
        }
        return true;
    }

    public List<TransitionInfo> getTransitionInfoList() {
        return mTransitionInfoList;
    }

    public void setTransitionInfoList(List<TransitionInfo> transitionInfoList) {
        this.mTransitionInfoList = transitionInfoList;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.mFilterInfo = filterInfo;
    }

    public FilterInfo getFilterInfo() {
        return mFilterInfo;
    }

    public BMusic getBMusic() {
        return mBMusic;
    }

    public void setBMusic(BMusic BMusic) {
        this.mBMusic = BMusic;
    }

    public float getNativeVolume() {
        return mNativeVolume;
    }

    public void setNativeVolume(float nativeVolume) {
        this.mNativeVolume = nativeVolume;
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
        this.mPictureRatioInfo = pictureRatioInfo;
    }

    public List<Transform2DFxInfo> getTransform2DFxInfoList() {
        return mTransform2DFxInfoList;
    }

    public List<SceneFxInfo> getSceneFxInfoList() {
        return mSceneFxInfoList;
    }

    public void setSceneFxInfoList(List<SceneFxInfo> sceneFxInfoList) {
        this.mSceneFxInfoList = sceneFxInfoList;
    }

    /**
     * Returns a new list filled with clone() results, separate from this object's list. A null or
     * empty source gives an empty list, not null.
     */
    public List<SceneFxInfo> getScenInfoListClone() {
        List<SceneFxInfo> sceneFxInfoList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mSceneFxInfoList)) {
            for (SceneFxInfo sceneFxInfo : mSceneFxInfoList) {
                sceneFxInfoList.add(sceneFxInfo.clone());
            }
        }
        return sceneFxInfoList;
    }

    /**
     * Same pattern for 2D effects: a fresh list of element clones, empty rather than null when
     * there is nothing to copy.
     */
    public List<Transform2DFxInfo> getTransform2DFxInfoListClone() {
        List<Transform2DFxInfo> transform2DFxInfoList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mTransform2DFxInfoList)) {
            for (Transform2DFxInfo transform2DFxInfo : mTransform2DFxInfoList) {
                transform2DFxInfoList.add(transform2DFxInfo.clone());
            }
        }
        return transform2DFxInfoList;
    }

    public void setTransform2DFxInfoList(List<Transform2DFxInfo> transform2DFxInfoList) {
        this.mTransform2DFxInfoList = transform2DFxInfoList;
    }

    /**
     * Returns the live list, so changes made through it alter this state directly, unlike
     * getCaptionInfoListClone.
     */
    public List<CaptionInfo> getCaptionInfoList() {
        return mCaptionInfoList;
    }

    /**
     * Hidden from fastjson, which would otherwise write this getter as an extra
     * captionInfoListClone property. Each caption is copied through CaptionInfo.duplicate.
     */
    @JSONField(serialize = false)
    public List<CaptionInfo> getCaptionInfoListClone() {
        List<CaptionInfo> captionInfoList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mCaptionInfoList)) {
            for (CaptionInfo captionInfo : mCaptionInfoList) {
                captionInfoList.add(CaptionInfo.duplicate(captionInfo));
            }
        }
        return captionInfoList;
    }

    public void setCaptionInfoList(List<CaptionInfo> captionInfoList) {
        this.mCaptionInfoList = captionInfoList;
    }

    public List<RecordInfo> getRecordInfoList() {
        return mRecordInfoList;
    }

    /**
     * Hidden from JSON output like the other clone getters. Each transition is copied with its own
     * clone().
     */
    @JSONField(serialize = false)
    public List<TransitionInfo> getTransitionInfoListClone() {
        List<TransitionInfo> transitionInfoList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mTransitionInfoList)) {
            for (TransitionInfo transitionInfo : mTransitionInfoList) {
                transitionInfoList.add(transitionInfo.clone());
            }
        }
        return transitionInfoList;
    }

    /**
     * Null recordings are dropped here, so a source of [r1, null, r2] gives two copies.
     */
    @JSONField(serialize = false)
    public List<RecordInfo> getRecordInfoListClone() {
        List<RecordInfo> recordInfoList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mRecordInfoList)) {
            for (RecordInfo recordInfo : mRecordInfoList) {
                if (recordInfo == null) {
                    continue;
                }
                recordInfoList.add(recordInfo.clone());
            }
        }
        return recordInfoList;
    }

    public void setRecordInfoList(List<RecordInfo> recordInfoList) {
        this.mRecordInfoList = recordInfoList;
    }

    public void setSelectVideoList(List<SelectVideo> selectVideoList) {
        this.mSelectVideoList = selectVideoList;
    }

    public List<SelectVideo> getSelectVideoList() {
        return mSelectVideoList;
    }

    /**
     * Removes duplicate paths while keeping first-occurrence order, and skips entries with empty
     * paths. For example, paths [a, b, a, ""] give [a, b]. The inner scan compares each entry with
     * everything kept so far, so the cost grows with the square of the list size. The result holds
     * the original SelectVideo objects, not copies.
     */
    @JSONField(serialize = false)
    public List<SelectVideo> getSingleSelectVideoList() {
        List<SelectVideo> singleSelectVideoList = new ArrayList<>();
        boolean appended;
        for (SelectVideo selectVideo1 : mSelectVideoList) {
            // Reset for each entry; it stays true unless an entry already kept has the same path.
            appended = true;
            if (TextUtils.isEmpty(selectVideo1.videoPath)) {
                continue;
            }
            for (SelectVideo selectVideo2 : singleSelectVideoList) {
                if (selectVideo1.videoPath.equals(selectVideo2.videoPath)) {
                    appended = false;
                    break;
                }
            }
            if (appended) {
                singleSelectVideoList.add(selectVideo1);
            }
        }
        return singleSelectVideoList;
    }

    /**
     * Element-wise clones of the selection; a null or empty source gives an empty list.
     */
    @JSONField(serialize = false)
    public List<SelectVideo> getSelectVideoListClone() {
        List<SelectVideo> selectVideoList = new ArrayList<>();
        if (CollectionUtils.isEmpty(mSelectVideoList)) {
            return selectVideoList;
        }
        for (SelectVideo selectVideo : mSelectVideoList) {
            selectVideoList.add(selectVideo.clone());
        }
        return selectVideoList;
    }

    /**
     * Builds a separate music state. Mode and theme role are copied over, and each BMusic is
     * cloned. When a bgm is present, it is cloned in a second step and set on the copy.
     */
    @JSONField(serialize = false)
    public EditorMusicInfo getEditorMusicInfoClone() {
        EditorMusicInfo editorMusicInfo = new EditorMusicInfo();

        //防止深拷贝时异常
        if (mEditorMusicInfo == null) {
            // A null source still yields a usable object with an empty music list and mode 16, so
            // this method never returns null.
            editorMusicInfo.bMusicList = new ArrayList<>();
            editorMusicInfo.currentMode = 16;
            return editorMusicInfo;
        }

        editorMusicInfo.currentMode = mEditorMusicInfo.currentMode;
        editorMusicInfo.setRoleInTheme(mEditorMusicInfo.getRoleInTheme());
        List<BMusic> tempList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mEditorMusicInfo.bMusicList)) {
            for (BMusic bMusic : mEditorMusicInfo.bMusicList) {
                BMusic bMusic2 = bMusic.clone();
                if (bMusic.bgm != null) {
                    bMusic2.bgm = bMusic.bgm.clone();
                }
                tempList.add(bMusic2);
            }
        }
        editorMusicInfo.bMusicList = tempList;
        return editorMusicInfo;
    }

    /**
     * Hidden from fastjson because the clips already travel inside the EditVideoClip property
     * written through getEditVideoClip, so they are not written twice.
     */
    @JSONField(serialize = false)
    public List<BClip> getBClipList() {
        return mEditVideoClip.getBClipList();
    }

    /**
     * Delegates to the clip container; getBClipList reads through the same object.
     */
    public void setBClipList(List<BClip> bClipList) {
        mEditVideoClip.setBClipList(bClipList);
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
        this.mMuxFilePath = muxFilePath;
    }

    public void setEditVideoClip(EditVideoClip editVideoClip) {
        this.mEditVideoClip = editVideoClip;
    }

    public EditVideoClip getEditVideoClip() {
        return mEditVideoClip;
    }

    @JSONField(serialize = false)
    public EditVideoClip getEditVideoClipClone() {
        // The copy comes from the clip container's own clone(), never shown to JSON output.
        return mEditVideoClip.clone();
    }

    /**
     * Rounds the clip duration to the nearest whole second before comparing it with the minimum
     * upload duration. For example, 2,600,000 microseconds rounds to 3,000,000 and passes a
     * 3,000,000 minimum, while 2,400,000 rounds down to 2,000,000 and fails.
     */
    public boolean supportUpload() {
        if ((Math.round(((mEditVideoClip.getVideoDuration() * 1.0) / SECONDS)) * SECONDS)
                >= mEditVideoTimeControl.getUploadVideoDurationMin()) {
            return true;
        }
        return false;
    }

    /**
     * Same rounding against the upper boundary. With a boundary of 60,000,000, a duration of
     * 60,400,000 rounds to 60,000,000 and passes, while 60,500,000 rounds up to 61,000,000 and
     * fails.
     */
    public boolean supportMaxUpload() {
        if ((Math.round(((mEditVideoClip.getVideoDuration() * 1.0) / SECONDS)) * SECONDS)
                <= mEditVideoTimeControl.getVideoDurationMicrosecondsBoundary()) {
            return true;
        }
        return false;
    }

    public void setIsEdited(boolean isEdited) {
        this.mIsEdited = isEdited;
    }

    public boolean getIsEdited() {
        return mIsEdited;
    }

    /**
     * A render is needed when mIsEdited is set, when there are several clips, or when the only
     * clip has clipMediaType 0. A single unedited clip of any other type needs none, and an empty
     * clip list gives false.
     */
    public boolean needMakeVideo() {
        return mIsEdited ||
                getBClipList().size() > 1 ||
                (getBClipList().size() == 1 && getBClipList().get(0).clipMediaType == 0);
    }

    /**
     * forceMake adds one more case, a lone clip of any media type; with zero clips the result is
     * still false.
     */
    public boolean needMakeVideo(boolean forceMake) {
        if (needMakeVideo()) {
            return true;
        }
        if (forceMake) {
            if (getBClipList().size() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to MuxInfoFactory, passing this whole state.
     */
    public MuxInfo getMuxInfo(Context context) {
        return MuxInfoFactory.create(context, this);
    }

    public boolean getIsMultiP() {
        return mIsMultiP;
    }

    public void setIsMultiP(boolean multiP) {
        this.mIsMultiP = multiP;
    }

    public void setDraftId(long draftId) {
        this.mDraftId = draftId;
    }

    public long getDraftId() {
        return mDraftId;
    }

    public void setCanEdit(boolean supportEdit) {
        this.mSupportEdit = supportEdit;
    }

    public boolean getCanEdit() {
        return mSupportEdit;
    }

    public List<EditFxStickerClip> getEditFxStickerClipList() {
        return mEditFxStickerClipList;
    }

    public void setEditFxStickerClipList(List<EditFxStickerClip> editFxStickerClipList) {
        this.mEditFxStickerClipList = editFxStickerClipList;
    }

    public EditInfoTheme getEditInfoTheme() {
        return mEditInfoTheme;
    }

    public void setEditInfoTheme(EditInfoTheme editInfoTheme) {
        this.mEditInfoTheme = editInfoTheme;
    }

    @JSONField(serialize = false)
    public List<EditFxStickerClip> getEditFxStickerClipListClone() {
        List<EditFxStickerClip> stickerClips = new ArrayList<>();

        if (!CollectionUtils.isEmpty(mEditFxStickerClipList)) {
            for (int i = 0; i < mEditFxStickerClipList.size(); i++) {
                stickerClips.add(mEditFxStickerClipList.get(i).clone());
            }
        }
        return stickerClips;
    }

    public EditorMusicInfo getEditorMusicInfo() {
        return mEditorMusicInfo;
    }

    public void setEditorMusicInfo(EditorMusicInfo editorMusicInfo) {
        this.mEditorMusicInfo = editorMusicInfo;
    }

    /**
     * Keeps only selections whose theme role ThemeRoleUtils reports as non-empty and drops those
     * with an empty role. The returned entries are the original objects.
     */
    @JSONField(serialize = false)
    public List<SelectVideo> getSelectVideosExcludeTheme() {
        List<SelectVideo> selectVideos = new ArrayList<>();

        for (SelectVideo selectVideo : mSelectVideoList) {
            if (!ThemeRoleUtils.isEmpty(selectVideo.getRoleInTheme())) {
                selectVideos.add(selectVideo);
            }
        }

        return selectVideos;
    }

    /**
     * Builds the copy through the four-argument constructor, so the base class receives the same
     * caller, source, file list and time control, then overwrites init()'s defaults member by
     * member. Effect, caption, recording, transition, sticker and selection lists come from the
     * *Clone getters. Timeline info, capture usage info, gray control and the child fake id list
     * are handed over by reference.
     */
    @Override
    public EditVideoInfo clone() {
        EditVideoInfo editVideoInfo = new EditVideoInfo(getCaller(), getVideoSrc(), getVideoList(), getEditVideoTimeControl());

        editVideoInfo.setEditVideoGrayControl(mEditVideoGrayControl);

        editVideoInfo.setNativeVolume(mNativeVolume);

        editVideoInfo.setRecordInfoList(getRecordInfoListClone());

        editVideoInfo.setCaptionInfoList(getCaptionInfoListClone());

        editVideoInfo.setTransitionInfoList(getTransitionInfoListClone());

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

        if (mSelectVideoList == null) {
            editVideoInfo.prepareSelectVideoList();
        }
        // Replaces the list the copy's init() created. A null or empty source gives the copy an
        // empty list.
        editVideoInfo.setSelectVideoList(getSelectVideoListClone());

        // The clip container goes through its own clone(), unlike the timeline info passed on
        // below by reference.
        EditVideoClip newEditVideoClip = mEditVideoClip.clone();
        editVideoInfo.setEditVideoClip(newEditVideoClip);
        editVideoInfo.setIsEdited(mIsEdited);
        editVideoInfo.setIsMultiP(mIsMultiP);
        editVideoInfo.setEditNvsTimelineInfoBase(mEditNvsTimelineInfoBase);
        editVideoInfo.setDraftId(mDraftId);
        editVideoInfo.setCanEdit(mSupportEdit);

        editVideoInfo.setEnableVolume(mEnableVolume);

        editVideoInfo.setEditFxStickerClipList(getEditFxStickerClipListClone());

        editVideoInfo.setEditorMusicInfo(getEditorMusicInfoClone());
        editVideoInfo.setCaptureUsageInfo(mCaptureUsageInfo);
        editVideoInfo.setJumpParam(mJumpParam);
        editVideoInfo.setEditInfoTheme(mEditInfoTheme.clone());
        // A null ratio stays null in the copy, since init() never creates one.
        if (mPictureRatioInfo != null) {
            editVideoInfo.setPictureRatioInfo(mPictureRatioInfo.copy());
        }
        editVideoInfo.setTransform2DFxInfoList(getTransform2DFxInfoListClone());
        editVideoInfo.setSceneFxInfoList(getScenInfoListClone());
        // The fake id, title, capture flag and cover path are plain values or strings and are
        // copied as they stand.
        editVideoInfo.setIdx(idx);
        editVideoInfo.setChildIdx(childIdx);
        editVideoInfo.setTitle(title);
        editVideoInfo.setCapture(isCapture);
        editVideoInfo.setmCoverPath(mCoverPath);

        return editVideoInfo;
    }

    /**
     * 获取相关使用资源的数据集合
     */
    public MaterialsInfoBean getMaterialsInfoBean(EditVideoInfo editVideoInfo) {

        // Material ids are read from the editVideoInfo argument, while svid and the root flag come
        // from this object's idx.
        MaterialsInfoBean materialsInfoBean = new MaterialsInfoBean();
        materialsInfoBean.setSvid(idx);
        // idx 0 sets root id 1; any other idx, such as 3, sets 0.
        if (idx == 0) {
            materialsInfoBean.setRootId(1);
        } else {
            materialsInfoBean.setRootId(0);
        }
        //当前选择的音乐
        if (editVideoInfo.getEditorMusicInfo() != null && ListUtils.isNotEmpty(editVideoInfo.getEditorMusicInfo().bMusicList)) {
            List<Long> musicList = new ArrayList<>();
            for (BMusic bMusic : editVideoInfo.getEditorMusicInfo().bMusicList) {
                // Zero bgmSid entries are skipped, and the music bean is attached only when at
                // least one id remains. Music ids [0, 12] report [12], and [0] reports nothing.
                if (bMusic.bgmSid != 0) {
                    musicList.add(bMusic.bgmSid);
                }
            }
            if (ListUtils.isNotEmpty(musicList)) {
                MaterialsInfoBean.MusicBean musicBean = new MaterialsInfoBean.MusicBean();
                musicBean.setId(musicList);
                materialsInfoBean.setMusic(musicBean);
            }
        }
        //当前选择的字幕
        if (ListUtils.isNotEmpty(editVideoInfo.getCaptionInfoList())) {
            List<Long> tmpList = new ArrayList<>();
            List<Long> fontList = new ArrayList<>();
            for (CaptionInfo captionInfo : editVideoInfo.getCaptionInfoList()) {
                if (captionInfo != null && captionInfo.idTmp != 0) {
                    tmpList.add((long) captionInfo.idTmp);
                }

                if (captionInfo != null && captionInfo.idFont != 0) {
                    fontList.add((long) captionInfo.idFont);
                }
            }

            // Caption and font beans are attached whenever the caption list has entries, even if
            // every template or font id was 0 and both id lists are empty.
            MaterialsInfoBean.CaptionBean captionBean = new MaterialsInfoBean.CaptionBean();
            captionBean.setId(tmpList);

            MaterialsInfoBean.FontBean fontBean = new MaterialsInfoBean.FontBean();
            fontBean.setId(fontList);

            materialsInfoBean.setCaption(captionBean);
            materialsInfoBean.setFont(fontBean);
        }
        //当前选择的滤镜
        if (editVideoInfo.getFilterInfo() != null && editVideoInfo.getFilterInfo().new_filter_id != 0) {
            MaterialsInfoBean.FilterBean filterBean = new MaterialsInfoBean.FilterBean();
            List<Long> filterList = new ArrayList<>();
            filterList.add((long) editVideoInfo.getFilterInfo().new_filter_id);
            filterBean.setId(filterList);
            materialsInfoBean.setFilter(filterBean);
        }
        //当前选择的过渡
        if (ListUtils.isNotEmpty(editVideoInfo.getTransitionInfoList())) {
            List<Long> transitionList = new ArrayList<>();
            for (TransitionInfo transitionInfo : editVideoInfo.getTransitionInfoList()) {
                if (transitionInfo.selectId != 0) {
                    transitionList.add((long) transitionInfo.selectId);
                }
            }

            // As with captions, the transitions bean is set whenever the list has entries,
            // possibly with an empty id list when every selectId is 0.
            MaterialsInfoBean.TransitionsBean transitionsBean = new MaterialsInfoBean.TransitionsBean();
            transitionsBean.setId(transitionList);

            materialsInfoBean.setTransitions(transitionsBean);
        }
        //当前所选贴纸
        if (ListUtils.isNotEmpty(editVideoInfo.getEditFxStickerClipList())) {
            List<Long> stickerList = new ArrayList<>();
            for (EditFxStickerClip editFxStickerClip : editVideoInfo.getEditFxStickerClipList()) {
                // Stickers with no attached sticker object or with id 0 add nothing. The bean is
                // still set once the sticker list has entries.
                if (editFxStickerClip.getEditFxSticker() != null && editFxStickerClip.getEditFxSticker().getId() != 0) {
                    stickerList.add((long) editFxStickerClip.getEditFxSticker().getId());
                }

            }
            MaterialsInfoBean.StickerBean stickerBean = new MaterialsInfoBean.StickerBean();
            stickerBean.setId(stickerList);
            materialsInfoBean.setSticker(stickerBean);
        }
        // Music and filter stay unset when nothing qualified; captions, fonts, transitions and
        // stickers stay unset only when their source list is empty.
        return materialsInfoBean;
    }
}
