/*
 * Writes the MuxInfo's effect clips onto an NvsTimeline, passing along the clip list so EditUtil
 * can place them. It returns 4 or 8 depending on EditUtil's result, and 2 when there are no
 * effects.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip;
import com.meicam.sdk.NvsTimeline;

import java.util.List;

/**
 * 动效
 */
public class EffectMuxer implements ReversePairMatcher<MuxInfo, NvsTimeline> {
    @Override
    public int compare(NvsTimeline nvsTimeline, MuxInfo muxInfo) {
        List<EditEffectClip> effectClipList = muxInfo.effectClipList;
        // An empty list, as judged by VideoEditUtils.isListEmpty, skips the timeline write and
        // returns 2.
        if (!VideoEditUtils.isListEmpty(effectClipList)) {
            boolean buildOK = EditUtil.setEffectToTimeline(nvsTimeline, effectClipList,muxInfo.bClipList);
            return buildOK ? 4 : 8;
        }
        return 2;
    }
}
