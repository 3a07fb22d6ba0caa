package com.bilibili.mediautils;

import android.graphics.Point;

import java.util.List;

/** Picks the output aspect ratio (width / height) that best suits a content size. */
public final class ScaleUtils {
    private ScaleUtils() {
    }

    /** The candidate ratio nearest the content's; with letterboxing, ties go to the wider one. */
    public static float findFittestAspectFitRatio(Point content, List<Point> candidates) {
        return fittest(content, candidates, true);
    }

    /** The candidate ratio nearest the content's; when cropping, ties go to the narrower one. */
    public static float findFittestAspectFillRatio(Point content, List<Point> candidates) {
        return fittest(content, candidates, false);
    }

    private static float fittest(Point content, List<Point> candidates, boolean preferWider) {
        float ratio = content.y == 0 ? 1f : (float) content.x / content.y;
        if (candidates == null || candidates.isEmpty()) {
            return ratio;
        }
        float best = ratio;
        double bestDistance = Double.MAX_VALUE;
        for (Point p : candidates) {
            if (p.y == 0) {
                continue;
            }
            float r = (float) p.x / p.y;
            double distance = Math.abs(Math.log(r / ratio));
            if (distance < bestDistance || (distance == bestDistance && (preferWider ? r > best : r < best))) {
                best = r;
                bestDistance = distance;
            }
        }
        return best;
    }
}
