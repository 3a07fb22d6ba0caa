/*
 * Static shortcut that clears the drawable held by LikeLayout.
 */
package app.common;

import com.bilibili.bbq.jplayer.widget.LikeLayout;

public class LikeLayoutUtil {
    public static void resetLikeLayout() {
        LikeLayout.clearLikeDrawable();
    }
}
