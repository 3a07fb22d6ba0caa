/*
 * Handles live-recorded audio in two ways. handle writes the MuxInfo's recordings onto a supplied
 * audio track, aligned with the video track and scaled by the native volume, and returns 4, 8 or
 * 2. handleSingle instead collects the recording file paths and has VideoEditUtils add them to the
 * output media file at dstMediaPath.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.ms.record.RecordInfo;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 同期录音
 */
public class RecordMuxer implements TripleHandler<MuxInfo, NvsVideoTrack, NvsAudioTrack> {
    @Override
    public int handle(MuxInfo muxInfo, NvsVideoTrack videoTrack, NvsAudioTrack nvsAudioTrack) {
        List<RecordInfo> recordInfoList = muxInfo.recordInfoList;
        // A null or empty recording list returns 2 and writes nothing.
        if (recordInfoList != null && recordInfoList.size() > 0) {
            BLog.e("MuxerRecordServiceImpl", "[record] append audio track nvsAudioTrack: " + nvsAudioTrack);
            // The audio track is supplied by the caller; a null track ends the call with 8.
            if (nvsAudioTrack == null) {
                return 8;
            }
            boolean buildOK = EditUtil.setRecordAudioToTimeline(recordInfoList, nvsAudioTrack, videoTrack, muxInfo.nativeVolumn);
            BLog.e("MuxerRecordServiceImpl", "set record to timeline, buildOk: " + buildOK);
            return buildOK ? 4 : 8;
        }
        return 2;
    }

    /**
     * Does nothing when the MuxInfo or its recording list is null or empty. The paths keep the
     * order of recordInfoList.
     */
    @Override
    public void handleSingle(MuxInfo muxInfo) {
        if (muxInfo != null && muxInfo.recordInfoList != null && muxInfo.recordInfoList.size() > 0) {
            List<String> audioPathList = new ArrayList<>();
            for (RecordInfo recordInfo : muxInfo.recordInfoList) {
                audioPathList.add(recordInfo.getPath());
            }
            // Uses the application context from ForegroundTracker.
            VideoEditUtils.addVideoRecord(ForegroundTracker.getAppContext(), muxInfo.dstMediaPath, audioPathList);
        }
    }
}
