/*
 * Matcher that leaves the timeline untouched and always returns 2.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.meicam.sdk.NvsTimeline;

public class NoopMuxer implements ReversePairMatcher<MuxInfo, NvsTimeline> {
    @Override
    public int compare(NvsTimeline nvsTimeline, MuxInfo muxInfo) {
        return 2;
    }
}
