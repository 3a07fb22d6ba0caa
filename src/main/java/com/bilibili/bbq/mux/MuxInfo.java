/*
 * Serializable bundle of the inputs for one output video: clips, music, captions, recordings,
 * transitions, stickers, 2D transforms, filter, theme and materials, plus size, frame rate,
 * bitrate, native volume and the target path. Every field except TAG is public, so callers fill
 * and read the bundle directly. The class formats those fields in toString. It also reads the real
 * dimensions of the file at dstMediaPath on demand, separately from the stored videoWidth and
 * videoHeight. The index fields idx, parentIdx and childIdx, and the flags hasDone,
 * hasSetListenter and isNeedMake, are plain values with no logic in this class.
 */
package com.bilibili.bbq.mux;

import base.CameraManager;

import com.bilibili.bbq.bean.BClip;
import com.bilibili.bbq.bean.BMusic;
import com.bilibili.bbq.bean.EditUseInfo;
import com.bilibili.bbq.caption.CaptionInfo;
import com.bilibili.bbq.capture.data.CaptureUsageInfo;
import com.bilibili.bbq.editdata.ChildrenIdxBean;
import com.bilibili.bbq.editdata.Size;
import com.bilibili.bbq.eidtor.sticker.EditFxStickerClip;
import com.bilibili.bbq.eidtor.theme.EditInfoTheme;
import com.bilibili.bbq.jplayer.interactive.bean.MaterialsInfoBean;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.ms.music.EditorMusicInfo;
import com.bilibili.bbq.ms.picture.Transform2DFxInfo;
import com.bilibili.bbq.ms.record.RecordInfo;
import com.bilibili.bbq.ms.transition.TransitionInfo;
import com.bilibili.bbq.util.DefaultConfig;
import com.bilibili.bbq.util.VideoInfoUtils;

import java.io.Serializable;
import java.util.List;

public class MuxInfo implements Serializable {

    private static final String TAG = "MuxInfo";
    public int idx;

    public List<CaptionInfo> captionInfoList;
    public List<RecordInfo> recordInfoList;
    public MaterialsInfoBean materialsInfoBean;
    public FilterInfo bFilterInfoBean;
    public EditInfoTheme editInfoTheme;
    public int videoWidth;
    public int videoHeight;
    /**
     * The initializer reads the DefaultConfig singleton each time an instance is created, so a
     * later config change affects only instances made after it.
     */
    public int videoFps = DefaultConfig.getInstance().getVideoFps();
    public int videoBitrate;

    public float nativeVolumn = 1.0F;

    public EditorMusicInfo editorMusicInfo;

    public long allDuration;
    public EditUseInfo editUseInfo;
    public CaptureUsageInfo captureUsageInfo;
    public String dstMediaPath;

    /**
     * editorMusicInfo also carries BMusic tracks, as a list.
     */
    @Deprecated
    public BMusic bMusic;

    public String from;
    public String videoFrom;

    public List<BClip> bClipList;
    public List<TransitionInfo> transitionInfoList;
    public List<EditFxStickerClip> editFxStickerClips;
    public List<Transform2DFxInfo> transform2DFxInfoList;

    public String title;
    public String svid;
    public int parentIdx;
    public List<ChildrenIdxBean> childIdx;

    public boolean hasDone;
    public boolean hasSetListenter;

    public boolean isNeedMake = false;

    @Override
    public String toString() {
        // Covers every instance field; string fields are wrapped in single quotes so empty and
        // null values can be told apart.
        return "MuxInfo{" +
                "bClipList=" + bClipList +
                ", bMusic=" + bMusic +
                ", editorMusicInfo=" + editorMusicInfo +
                ", captionInfoList=" + captionInfoList +
                ", recordInfoList=" + recordInfoList +
                ", transitionInfoList=" + transitionInfoList +
                ", bFilterInfoBean=" + bFilterInfoBean +
                ", nativeVolumn=" + nativeVolumn +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", videoFps=" + videoFps +
                ", videoBitrate=" + videoBitrate +
                ", dstMediaPath='" + dstMediaPath + '\'' +
                ", allDuration=" + allDuration +
                ", from='" + from + '\'' +
                ", videoFrom='" + videoFrom + '\'' +
                ", editUseInfo=" + editUseInfo +
                ", captureUsageInfo=" + captureUsageInfo +
                ", editFxStickerClips=" + editFxStickerClips +
                ", editInfoTheme=" + editInfoTheme +
                ", transform2DFxInfoList=" + transform2DFxInfoList +
                ", idx=" + idx +
                ", title='" + title + '\'' +
                ", svid='" + svid + '\'' +
                ", parentIdx=" + parentIdx +
                ", childIdx=" + childIdx +
                ", hasDone=" + hasDone +
                ", hasSetListenter=" + hasSetListenter +
                ", isNeedMake=" + isNeedMake +
                ", materialsInfoBean=" + materialsInfoBean +
                '}';
    }

    /**
     * Probes the file at dstMediaPath on every call instead of returning videoWidth, and yields -1
     * when no size comes back.
     */
    public int getDstVideoWidth() {
        Size videoSize = VideoInfoUtils.getVideoSize(CameraManager.getContext(), dstMediaPath);
        return videoSize != null ? videoSize.getWidth() : -1;
    }

    /**
     * Same lookup as getDstVideoWidth, so reading both dimensions probes the file twice.
     */
    public int getDstVideoHeight() {
        Size videoSize = VideoInfoUtils.getVideoSize(CameraManager.getContext(), dstMediaPath);
        return videoSize != null ? videoSize.getHeight() : -1;
    }

    public MaterialsInfoBean getMaterialsInfoBean() {
        return materialsInfoBean;
    }
}
