/*
 * Adds background music from MuxInfo to the timeline. It appends a new audio track and hands it to
 * EditUtil together with the engine, the video track, the clip list and the native volume. It
 * returns 4 or 8 from the build result, and 2 when there is no music.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;

import tv.danmaku.android.log.BLog;

/**
 * 配乐
 */
public class MusicMuxer implements QuadComparator<MuxInfo, NvsVideoTrack, VideoEngine, NvsTimeline> {
    private static final String logTag = "adf";

    @Override
    public int compare(VideoEngine muxEngine, MuxInfo muxInfo, NvsVideoTrack t, NvsTimeline nvsTimeline) {
        EditorMusicInfo editorMusicInfo = muxInfo.editorMusicInfo;
        // Music is applied only when the music info exists and its bMusicList holds at least one
        // entry.
        if (editorMusicInfo != null &&
                editorMusicInfo.bMusicList != null &&
                editorMusicInfo.bMusicList.size() > 0) {
            // Every call that gets this far adds another audio track to the timeline.
            NvsAudioTrack nvsAudioTrack = nvsTimeline.appendAudioTrack();
            BLog.e(logTag, "[music] append audio track nvsAudioTrack: " + nvsAudioTrack);
            // If the timeline refuses to create a track, this returns 8 before EditUtil is called.
            if (nvsAudioTrack == null) {
                return 8;
            }
            boolean buildOK = EditUtil.setMusicToTimeline(muxEngine, t, nvsAudioTrack, muxInfo.editorMusicInfo, muxInfo.bClipList, muxInfo.nativeVolumn);
            return buildOK ? 4 : 8;
        }
        return 2;
    }
}
