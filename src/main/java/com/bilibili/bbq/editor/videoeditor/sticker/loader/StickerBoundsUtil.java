package com.bilibili.bbq.editor.videoeditor.sticker.loader;

import android.graphics.PointF;

import com.meicam.sdk.NvsTimelineAnimatedSticker;

import java.util.List;

/**
 * Hit test of a timeline sticker: the point (canonical coordinates) lies inside the sticker's
 * four bounding vertices, edges included.
 */
public class StickerBoundsUtil {

    public static boolean contains(NvsTimelineAnimatedSticker sticker, PointF point) {
        if (sticker == null || point == null) {
            return false;
        }
        List<PointF> v = sticker.getBoundingRectangleVertices();
        if (v == null || v.size() != 4) {
            return false;
        }
        float t1 = StickerBinder.crossProduct(v.get(0), v.get(1), point) * StickerBinder.crossProduct(v.get(2), v.get(3), point);
        float t2 = StickerBinder.crossProduct(v.get(1), v.get(2), point) * StickerBinder.crossProduct(v.get(3), v.get(0), point);
        return t1 >= 0 && t2 >= 0;
    }
}
