package com.bilibili.bbq.editor.videoeditor.sticker.loader;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip;

import java.util.List;

/**
 * Places a sticker clip on the timeline: it spans [start, start + duration) and is attached to the
 * video clip that holds its start.
 */
public class StickerLoader {

    public static void fitToTimeline(EditFxStickerClip clip, List<BClip> bClipList, long start, long duration) {
        clip.setSpeedTimeTrimIn(start);
        clip.setSpeedTimeTrimOut(start + duration);
        clip.setStandTimeTrimIn(start);
        clip.setStandTimeTrimOut(start + duration);
        clip.setDuration(duration);
        if (bClipList == null) {
            return;
        }
        for (BClip bClip : bClipList) {
            if (start >= bClip.getInPoint() && start < bClip.getOutPoint()) {
                clip.setAppendBClipId(bClip.id);
                return;
            }
        }
    }
}
