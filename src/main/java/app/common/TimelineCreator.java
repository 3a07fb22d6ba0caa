/*
 * Builds a new NvsTimeline on the given engine from MuxInfo's output width, height and frame rate.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.meicam.sdk.NvsTimeline;

/**
 * 创建 timeline
 */
public class TimelineCreator implements PairMapper<VideoEngine, MuxInfo, NvsTimeline> {

    @Override
    public NvsTimeline map(VideoEngine muxEngine, MuxInfo muxInfo) {
        // No validation of these values happens here; whatever MuxInfo holds is passed straight to
        // EditUtil.
        return EditUtil.createTimeline(muxEngine, muxInfo.videoWidth, muxInfo.videoHeight, muxInfo.videoFps);
    }

}
