/*
 * Places styled text sticker clips from MuxInfo onto the timeline through EditUtil, using the clip
 * list to place them. It returns 4 or 8 from the build result, and 2 when the list is empty.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip;
import com.meicam.sdk.NvsTimeline;

import java.util.List;

/**
 * 花字
 */
public class StickerMuxer implements PairMatcher<MuxInfo, NvsTimeline> {
    @Override
    public int compare(MuxInfo muxInfo, NvsTimeline nvsTimeline) {
        List<EditFxStickerClip> editFxStickerClips = muxInfo.editFxStickerClips;
        // Only a non-empty list reaches EditUtil.
        if (!VideoEditUtils.isListEmpty(editFxStickerClips)) {
            boolean buildOK = EditUtil.setFxStickerToTimeline(nvsTimeline, editFxStickerClips,muxInfo.bClipList);
            return buildOK ? 4 : 8;
        }
        return 2;
    }
}
