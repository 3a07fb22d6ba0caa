/*
 * Builds a closed four-sided Path from four corner points, with each corner pushed out by an
 * offset, and turns any Path into a Region clipped to its own bounding box. With screen y growing
 * downward, the offsets enlarge the shape only when the points run top-left, bottom-left,
 * bottom-right, top-right.
 */
package com.bilibili.bbq.editor.videoeditor.home.weiget

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region

import tv.danmaku.android.log.BLog

object QuadPathHelper {
    /**
     * 获取 view 组成的四边形
     */
    fun buildQuadPath(pointFList: List<PointF>, offset: Int): Path? {
        // A wrong point count is logged and reported as null instead of throwing, so callers must
        // handle a null Path.
        if (pointFList.size != 4) {
            BLog.e(" pointFList.size() != 4")
            return null
        }
        val root = Path()
        root.moveTo(pointFList[0].x - offset, pointFList[0].y - offset)
        root.lineTo(pointFList[1].x - offset, pointFList[1].y + offset)
        root.lineTo(pointFList[2].x + offset, pointFList[2].y + offset)
        root.lineTo(pointFList[3].x + offset, pointFList[3].y - offset)
        root.lineTo(pointFList[0].x - offset, pointFList[0].y - offset)
        root.close()

        return root
    }

    fun toRegion(path: Path): Region {
        val f = RectF()
        path.computeBounds(f, true)
        val res = Region()
        // Region.setPath needs a clip region, so the path's own bounds are used; toInt truncates,
        // so for example a right edge of 10.7 clips at 10.
        res.setPath(path, Region(f.left.toInt(), f.top.toInt(), f.right.toInt(), f.bottom.toInt()))
        return res
    }
}
