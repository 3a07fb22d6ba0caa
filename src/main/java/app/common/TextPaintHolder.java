/*
 * Lazily creates one anti-aliased TextPaint that DanmakuDrawer and DanmakuLayouter share, so each
 * sets the text size before use.
 */
package app.common;

import android.text.TextPaint;

public class TextPaintHolder {

    private static TextPaint sharedPaint;

    public static TextPaint getPaint() {
        if (sharedPaint == null) {
            sharedPaint = new TextPaint();
            sharedPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG);
        }
        return sharedPaint;
    }

}
