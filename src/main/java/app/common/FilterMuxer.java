/*
 * Applies the single filter held in MuxInfo to a video track through EditUtil. It returns 4 on
 * success, 8 on failure and 2 when no filter is set.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.meicam.sdk.NvsVideoTrack;

/**
 * 滤镜
 */
public class FilterMuxer implements ValueComparator<MuxInfo, NvsVideoTrack> {
    @Override
    public int compare(NvsVideoTrack nvsVideoTrack, MuxInfo muxInfo) {
        // With no filter bean the track is left unchanged.
        if (muxInfo.bFilterInfoBean == null) {
            return 2;
        }
        boolean buildOK = EditUtil.applyFilter(muxInfo.bFilterInfoBean, nvsVideoTrack);
        return buildOK ? 4 : 8;
    }
}
