/*
 * Applies the caption list carried by a MuxInfo to an NvsTimeline through EditUtil and logs the
 * outcome. It returns 4 when EditUtil reports success and 2 in every other case.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.meicam.sdk.NvsTimeline;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 字幕
 */
public class CaptionMuxer implements PairComparator<MuxInfo, NvsTimeline> {
    private static final String logTag = "adc";


    @Override
    public int compare(MuxInfo muxInfo, NvsTimeline nvsTimeline) {
        List<CaptionInfo> captionInfoList = muxInfo.captionInfoList;
        // Captions are only written when the list holds at least one entry. A null or empty list
        // returns 2 without touching the timeline.
        if (captionInfoList != null && captionInfoList.size() > 0) {
            boolean buildOK = EditUtil.setCaptionsToTimeline(captionInfoList, nvsTimeline);
            BLog.e(logTag, "set caption to timeline, buildOK: " + buildOK);
            // A failed build also returns 2, so callers get the same code as for an empty list.
            return buildOK ? 4 : 2;
        }
        return 2;
    }
}
