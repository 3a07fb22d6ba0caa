/*
 * Applies the MuxInfo's transitions to a video track through EditUtil, passing the clip list along
 * with them, and logs the result. It returns 4 on success, 8 on failure and 2 when there are no
 * transitions.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.meicam.sdk.NvsVideoTrack;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 转场
 */
public class TransitionMuxer implements MuxStep<MuxInfo, NvsVideoTrack> {
    private static final String logTag = "adk";

    @Override
    public int apply(MuxInfo muxInfo, NvsVideoTrack nvsVideoTrack) {
        List<TransitionInfo> transitionInfoList = muxInfo.transitionInfoList;
        // An empty list leaves the track's existing transitions alone.
        if (!VideoEditUtils.isListEmpty(transitionInfoList)) {
            boolean buildOK = EditUtil.setTransitionsToTrack(nvsVideoTrack, transitionInfoList, muxInfo.bClipList);
            BLog.e(logTag, "set transition to timeline, buildOK: " + buildOK);
            return buildOK ? 4 : 8;
        }
        return 2;
    }
}
