/*
 * Holds the state of one edit session (clips, music, captions, voice recordings, filter, entry
 * info, volume and rotation) in a process-wide singleton that recoveryData can replace as a whole.
 * The plain getters hand out the live lists, while the clone getters, getbFilterInfoBean and
 * getRecordList return copies, so callers can change their results without touching stored state.
 * getMuxInfo gathers those copies into a MuxInfo for muxing, and checkIsEdit decides whether that
 * MuxInfo differs from an untouched single clip. generateEditStore builds a detached instance from
 * an EditVideoInfo, ready to be installed with recoveryData, and clear resets the session fields
 * for reuse.
 */
package com.bilibili.bbq.editor;

import android.content.Context;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.common.ErrorLogger;

import com.bilibili.bbq.bean.BClip;
import com.bilibili.bbq.bean.BMusic;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BVideo;
import com.bilibili.bbq.bean.SelectVideo;
import com.bilibili.bbq.caption.CaptionInfo;
import com.bilibili.bbq.editdata.EditVideoInfo;
import com.bilibili.bbq.editdata.FileInfo;
import com.bilibili.bbq.editor.capture.data.MissionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.ms.record.RecordInfo;
import com.bilibili.bbq.mux.MuxInfo;
import com.bilibili.bbq.util.DimenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
@Deprecated
public class EditStore implements Serializable {
    /**
     * checkIsEdit returns false while this is false. setSelectVideos and clear set it back to
     * true, and generateEditStore copies it from the editor info.
     */
    public boolean canEditVideo = true;
    private List<BClip> bClipList;
    private BMusic bMusic;
    private List<CaptionInfo> bCaptionList;
    private List<RecordInfo> recordList;
    private FilterInfo bFilterInfoBean;
    private EditManager.EnterInfo enterInfo;//进入信息
    /**
     * recoveryData replaces this directly, so references obtained earlier from getInstance keep
     * pointing at the old store.
     */
    static EditStore sEditStore;//编辑模块的数据管家
    private OnEditDoneListener onEditDoneListener;

    private List<SelectVideo> selectVideos;//选择视频页面的选择视频列表,可空

    /**
     * Copied into MuxInfo by getMuxInfo. generateEditStore takes them from the timeline's video
     * size.
     */
    public int videoWidth;
    public int videoHeight;
    private int rotationAdvice = 0;//视频旋转角度
    private float nativeVolumn = 1;//原声音量大小
    private boolean mNativeVolumnEnable = true;//原声是否开放
    private MissionInfo mMissionInfo;//带有拍摄任务类的视频信息。

    /**
     * Instances come only from getInstance, generateEditStore or deserialization.
     */
    private EditStore() {
    }

    /**
     * If recoveryData stored null, the next call creates a new empty store.
     */
    public static synchronized EditStore getInstance() {
        if (sEditStore == null) {
            sEditStore = new EditStore();
        }
        return sEditStore;
    }

    /**
     * 恢复
     */
    public void recoveryData(EditStore editStore) {
        // The argument is installed as it is, with no copy and no null check, so passing null
        // empties the singleton slot.
        sEditStore = editStore;
    }

    /**
     * 混编Clip序列集合
     */
    public List<BClip> getbClipListClone() {
        // Returns a new list of clones, which is empty rather than null when there are no clips. A
        // null element would fail when clone is called on it.
        List<BClip> clipListClone = new ArrayList<>();
        if (bClipList != null && bClipList.size() > 0) {
            for (BClip bClipBean : bClipList
                    ) {
                clipListClone.add(bClipBean.clone());
            }
        }
        return clipListClone;
    }

    public List<BClip> getbClipList() {
        return bClipList;
    }

    public void setbClipList(List<BClip> bClipList) {
        this.bClipList = bClipList;
    }

    /**
     * 混编BGM
     */
    public BMusic getbMusicClone() {
        // Returns null when no music is set.
        if (bMusic == null) return null;
        return bMusic.clone();
    }

    public BMusic getbMusic() {
        return bMusic;
    }

    public void setbMusic(BMusic bMusic) {
        this.bMusic = bMusic;
    }

    /**
     * 字幕Info集合
     */
    public List<CaptionInfo> getbCaptionListClone() {
        // Unlike the clip copy, a null list gives null here, and null entries are skipped. For
        // example, [a, null, b] becomes [a', b'].
        if (bCaptionList == null) return null;
        List<CaptionInfo> cloneCaptionList = new ArrayList<>();
        for (CaptionInfo captionInfo : bCaptionList
                ) {
            if (captionInfo != null)
                cloneCaptionList.add(captionInfo.clone());
        }
        return cloneCaptionList;
    }

    public List<CaptionInfo> getbCaptionList() {
        return bCaptionList;
    }

    public void setbCaptionList(List<CaptionInfo> bCaptionList) {
        this.bCaptionList = bCaptionList;
    }

    /**
     * 滤镜
     */
    public FilterInfo getbFilterInfoBean() {
        // Builds a field-by-field copy, so there is no getter that exposes the live filter; null
        // means no filter has been set.
        if (bFilterInfoBean == null) return null;
        FilterInfo info = new FilterInfo();
        info.filter_id = bFilterInfoBean.filter_id;
        info.filter_path = bFilterInfoBean.filter_path;
        info.filter_intensity = bFilterInfoBean.filter_intensity;
        info.filter_name = bFilterInfoBean.filter_name;
        info.inPoint = bFilterInfoBean.inPoint;
        info.outPoint = bFilterInfoBean.outPoint;
        info.filter_lic = bFilterInfoBean.filter_lic;
        info.setCategory(bFilterInfoBean.getCategory());
        info.setId(bFilterInfoBean.getId());
        return info;
    }

    public void setbFilterInfoBean(FilterInfo bFilterInfoBean) {
        this.bFilterInfoBean = bFilterInfoBean;
    }

    public EditManager.EnterInfo getEnterInfo() {
        return enterInfo;
    }

    /**
     * 设置进入信息
     */
    public void setEnterInfo(EditManager.EnterInfo enterInfo) {
        this.enterInfo = enterInfo;
    }

    public OnEditDoneListener getOnEditDoneListener() {
        return onEditDoneListener;
    }

    public void setOnEditDoneListener(OnEditDoneListener onEditDoneListener) {
        this.onEditDoneListener = onEditDoneListener;
    }

    public List<SelectVideo> getSelectVideos() {
        return selectVideos;
    }

    /**
     * 记录SelectVideo状态时,请调用此方法
     */
    public void setSelectVideos(List<SelectVideo> selectVideos) {
        // Recording a new selection re-enables editing.
        this.selectVideos = selectVideos;
        canEditVideo = true;
    }

    /**
     * 获取混编数据
     */
    public MuxInfo getMuxInfo(Context context) {
        // The clip list is taken first, so when there are no clips the method returns null before
        // any other field is built.
        MuxInfo muxInfo = new MuxInfo();
        muxInfo.bClipList = getbClipListClone();
        if (muxInfo.bClipList == null || muxInfo.bClipList.size() == 0) return null;
        muxInfo.bFilterInfoBean = getbFilterInfoBean();
        muxInfo.bMusic = getbMusicClone();
        muxInfo.captionInfoList = getbCaptionListClone();
        muxInfo.recordInfoList = getRecordList();
        muxInfo.videoWidth = videoWidth;
        muxInfo.videoHeight = videoHeight;
        // The total comes from the live clip list, summed by getDurationByClips.
        muxInfo.allDuration = getDurationByClips();
        muxInfo.nativeVolumn = nativeVolumn;
        // The output path is the video directory, a slash, the current time in milliseconds and
        // ".mp4", which gives each call a new file name.
        muxInfo.dstMediaPath = DimenUtils.getVideoDir(context.getApplicationContext()) + "/" + System.currentTimeMillis() + ".mp4";
        // from and videoFrom stay unset when no entry info has been recorded.
        if (enterInfo != null) {
            muxInfo.from = enterInfo.from;
            muxInfo.videoFrom = enterInfo.videoFrom;
        }
        return muxInfo;
    }

    /**
     * 返回录音列表的副本
     */
    public List<RecordInfo> getRecordList() {
        // The copy is built from the constructor arguments and then each setter in turn. Unlike
        // getbClipListClone, a null list gives null, and null entries are dropped.
        if (recordList == null) return null;
        List<RecordInfo> cloneRecordList = new ArrayList<>();
        for (RecordInfo record : recordList
                ) {
            if (record == null) continue;
            RecordInfo cloneRecord = new RecordInfo(record.getId(), record.getPath(), record.getInPoint(), record.getOutPoint(), record.getSpeed());
            cloneRecord.setTrimIn(record.getTrimIn());
            cloneRecord.setTrimOut(record.getTrimOut());
            cloneRecord.setVolumn(record.getVolumn());
            cloneRecord.setFxName(record.getFxName());
            cloneRecord.setFinalIN(record.getFinalIN());
            cloneRecord.setFinalOut(record.getFinalOut());
            cloneRecord.setClipPath(record.getClipPath());
            cloneRecord.setLengthToClipLift(record.getLengthToClipLift());
            cloneRecord.setStandFinalIn(record.getStandFinalIn());
            cloneRecord.setStandFinalOut(record.getStandFinalOut());
            cloneRecord.setStandInPoint(record.getStandInPoint());
            cloneRecord.setStandOutPoint(record.getStandOutPoint());
            cloneRecord.setSpeedStateToCut(record.getSpeedStateToCut());
            cloneRecord.setbClipID(record.getbClipID());
            cloneRecord.setVideoPath(record.getVideoPath());
            cloneRecord.setCapTimeDuration(record.getCapTimeDuration());
            cloneRecord.setCapTimeInVideo(record.getCapTimeInVideo());
            cloneRecordList.add(cloneRecord);
        }
        return cloneRecordList;
    }

    public void setRecordList(List<RecordInfo> recordList) {
        this.recordList = recordList;
    }

    public float getNativeVolumn() {
        return nativeVolumn;
    }

    public void setNativeVolumn(float nativeVolumn) {
        this.nativeVolumn = nativeVolumn;
    }

    public boolean isNativeVolumnEnable() {
        return mNativeVolumnEnable;
    }

    public void setNativeVolumnEnable(boolean nativeVolumnEnable) {
        mNativeVolumnEnable = nativeVolumnEnable;
    }

    public int getRotationAdvice() {
        return rotationAdvice;
    }

    public void setRotationAdvice(int rotationAdvice) {
        this.rotationAdvice = rotationAdvice;
    }

    public MissionInfo getMissionInfo() {
        return mMissionInfo;
    }

    public void setMissionInfo(MissionInfo missionInfo) {
        mMissionInfo = missionInfo;
    }

    /**
     * Returns false whenever editing is disabled, throws when the MuxInfo has no clip list, and
     * returns false when the store itself holds no clips. Any clip count other than one, including
     * zero, counts as edited.
     */
    public boolean checkIsEdit(@NonNull MuxInfo muxInfo) throws IllegalArgumentException {
        if (!canEditVideo) return false;
        if (muxInfo.bClipList == null) throw new IllegalArgumentException("muxInfo.bClipList==null");
        if (canEditVideo && bClipList != null) {
            if (muxInfo.bClipList.size() == 1) {
                BClip bClipBean = muxInfo.bClipList.get(0);
                // For a single clip, bVideo must be non-null because its duration is read below.
                BVideo video = bClipBean.bVideo;
                //可编辑逻辑
                return bClipBean.getStartTime() != 0 ||
                        bClipBean.getEndTime() != video.duration ||
                        bClipBean.playRate != 1.0f
                        || !(muxInfo.bFilterInfoBean == null || "None".equals(muxInfo.bFilterInfoBean.filter_id))
                        || muxInfo.bMusic != null
                        || muxInfo.captionInfoList != null && muxInfo.captionInfoList.size() > 0
                        || muxInfo.recordInfoList != null && muxInfo.recordInfoList.size() > 0
                        || bClipBean.getRotation() != 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Sums getDuration(true) over the live clips, and gives 0 when there are none.
     */
    public long getDurationByClips() {
        if (bClipList == null || bClipList.size() == 0) return 0;
        long duration = 0;
        for (BClip clip : bClipList) {
            duration += clip.getDuration(true);
        }
        return duration;
    }

    /**
     * 回收
     */
    public void clear() {
        // The caption and record lists are cleared in place, so any holder of those list objects
        // sees them empty. The clip list is cleared and then dropped.
        if (bCaptionList != null) {
            bCaptionList.clear();
        }
        if (recordList != null) {
            recordList.clear();
        }
        bMusic = null;
        onEditDoneListener = null;
        if (bClipList != null) {
            bClipList.clear();
            bClipList = null;
        }
        bFilterInfoBean = null;
        canEditVideo = true;
        enterInfo = null;
        rotationAdvice = 0;
        mNativeVolumnEnable = true;
        nativeVolumn = 1;
        mMissionInfo = null;
    }

    /**
     * Builds a new instance that is not installed as the singleton. Any exception, for example
     * from a missing sub-object, is logged and gives null instead of a half-filled store.
     */
    public static EditStore generateEditStore(EditVideoInfo editVideoInfo) {
        EditStore editStore = new EditStore();
        try {
            //进入信息
            EditManager.EnterInfo info = new EditManager.EnterInfo();
            info.from = editVideoInfo.getCaller();
            info.videoFrom = editVideoInfo.getVideoSrc();
            List<EditManager.FileInfo> files = new ArrayList<>();
            for (FileInfo videoFileInfo : editVideoInfo.getVideoList()) {
                EditManager.FileInfo file = new EditManager.FileInfo();
                file.filePath = videoFileInfo.getFilePath();
                files.add(file);
            }
            info.files = files;
            EditManager.TimeLimit timeLimit = new EditManager.TimeLimit();
            timeLimit.clipMax = editVideoInfo.getEditVideoTimeControl().getVideoDurationMicrosecondsBoundary();
            timeLimit.min = editVideoInfo.getEditVideoTimeControl().getUploadVideoDurationMin();
            info.timeLimit = timeLimit;
            EditManager.ModelShow modelShow = new EditManager.ModelShow();
            modelShow.caption = editVideoInfo.getEditVideoGrayControl().isSupportCaption();
            modelShow.filter = editVideoInfo.getEditVideoGrayControl().isSupportFilter();
            modelShow.record = editVideoInfo.getEditVideoGrayControl().isSupportRecord();
            info.modelShow = modelShow;
            editStore.setEnterInfo(info);

            //混编信息
            editStore.bClipList = editVideoInfo.getEditVideoClip().getBClipListClone();
            editStore.bFilterInfoBean = editVideoInfo.getFilterInfo();
            editStore.setbCaptionList(editVideoInfo.getCaptionInfoListClone());
            editStore.setRecordList(editVideoInfo.getRecordInfoListClone());
            editStore.canEditVideo = editVideoInfo.getCanEdit();
            editStore.selectVideos = editVideoInfo.getSelectVideoListClone();
            // Width, height and rotation all come from the editor's timeline base.
            editStore.videoWidth = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize().getWidth();
            editStore.videoHeight = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize().getHeight();
            editStore.rotationAdvice = editVideoInfo.getEditNvsTimelineInfoBase().getVideoRotation();
            editStore.bMusic = editVideoInfo.getBMusic();
            editStore.setNativeVolumn(editVideoInfo.getNativeVolume());
            editStore.mNativeVolumnEnable = editVideoInfo.getEnableVolume();
            return editStore;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * It declares no methods. Extending Serializable lets a store that holds a listener be written
     * to a Bundle by EditManager.onSaveInstanceState.
     */
    public interface OnEditDoneListener extends Serializable {
    }
}
