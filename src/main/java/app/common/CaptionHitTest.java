/*
 * Hit-tests a touch point against the four bounding-box corners of a caption.
 */
package app.common;

import android.graphics.PointF;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.sticker.loader.StickerBinder;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.List;

public class CaptionHitTest {

    public static boolean containsPoint(NvsTimelineCaption caption, PointF touchPoint) {
        if (caption == null) {
            return false;
        }

        List<PointF> vList = caption.getBoundingRectangleVertices();
        if (VideoEditUtils.isListEmpty(vList) || vList.size() != 4) {
            return false;
        }

        // Pairs opposite edges (0→1 with 2→3, 1→2 with 3→0). The point counts as inside only when
        // both products are zero or positive, so a point lying on an edge still hits.
        float t1 = StickerBinder.crossProduct(vList.get(0), vList.get(1), touchPoint) * StickerBinder.crossProduct(vList.get(2), vList.get(3), touchPoint);
        float t2 = StickerBinder.crossProduct(vList.get(1), vList.get(2), touchPoint) * StickerBinder.crossProduct(vList.get(3), vList.get(0), touchPoint);
        return t1 >= 0 && t2 >= 0;
    }

}
