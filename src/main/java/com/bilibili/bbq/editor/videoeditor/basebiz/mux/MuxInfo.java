/*
 * Carries what one edited video's mux job uses: source clips, effects, 2D transforms, transitions,
 * music, captions, recordings, filter, stickers, volume, output size, frame rate, bitrate, output
 * path, and bookkeeping such as index, parent index and done flags. It is a mutable Serializable
 * bag of public fields with no logic beyond toString. MuxListener.onFinish receives one together
 * with the output path.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.mux;

import com.bilibili.bbq.capture.data.CaptureUsageInfo;
import com.bilibili.bbq.commons.data.MaterialsInfoBean;
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.EditUseInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditConfig;
import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip;
import com.bilibili.bbq.ms.picture.Transform2DFxInfo;
import com.bilibili.bbq.ms.record.RecordInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 合成信息
 */

public class MuxInfo implements Serializable {
    private static final String TAG ="MuxInfo";
    /**
     * Java serialization of a MuxInfo throws NotSerializableException if any object it references,
     * including each element placed in these lists, is not Serializable.
     */
    public List<BClip> bClipList;
    /**
     * Elements are typed only as Object, so nothing here checks what is stored, and each element
     * must still be Serializable for this object to be written.
     */
    public List<Object> childIdx;

    public List<EditEffectClip> effectClipList;
    public List<Transform2DFxInfo> transform2DFxInfoList;
    public List<TransitionInfo> transitionInfoList; //转场
    /**
     * 音樂控制
     */
    public EditorMusicInfo editorMusicInfo;
    /**
     * Marked deprecated; editorMusicInfo sits beside it, and toString still prints both.
     */
    @Deprecated
    public BMusic bMusic;

    public MaterialsInfoBean materialsInfoBean; //资源文件信息

    public List<CaptionInfo> captionInfoList;
    public List<RecordInfo> recordInfoList;
    public FilterInfo bFilterInfoBean;
    /**
     * Starts at 1.0f for every new instance.
     */
    public float nativeVolumn = 1.0f;
    public int videoWidth;
    public int videoHeight;
    /**
     * This initializer runs on each construction and reads whatever EditConfig holds at that
     * moment. Java deserialization skips it and restores the stored value instead.
     */
    public int videoFps = EditConfig.getInstance().getMaxDuration();
    public int videoBitrate;
    public String dstMediaPath;
    public long allDuration;
    public String from;
    public String videoFrom;

    public EditUseInfo editUseInfo;

    public CaptureUsageInfo captureUsageInfo;

    public List<EditFxStickerClip> editFxStickerClips;

    public int idx;
    public String title;

    public String svid;
    public int parentIdx;
    public boolean hasDone;
    public boolean isNeedMake;

    /**
     * Every list and object field starts out null, so callers must create the lists before adding
     * to them.
     */
    public MuxInfo() {
    }

    @Override
    public String toString() {
        // Prints every instance field except the static TAG, calling toString on each list and
        // nested object; null fields print as null.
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
                ", effectClipList=" + effectClipList +
                ", transform2DFxInfoList=" + transform2DFxInfoList +
                ", idx=" + idx +
                ", title='" + title + '\'' +
                ", svid='" + svid + '\'' +
                ", parentIdx=" + parentIdx +
                ", childIdx=" + childIdx +
                ", hasDone=" + hasDone +
                ", isNeedMake=" + isNeedMake +
                ", materialsInfoBean=" + materialsInfoBean +
                '}';
    }
}
