/*
 * Bundles the drawing settings for a track mask: a mask color, two indices and a set of pixel
 * sizes. The constructor reads every size from dimension resources, so a config reflects the
 * density and resources of the context passed in. Only the mask color can be changed afterwards;
 * every other value is read through getters.
 */
package app.common;

import android.content.Context;

import tv.danmaku.android.log.BLog;

public class TrackMaskConfig {

    /**
     * Both indices start at -1 and have no setter here.
     */
    private int activeTrackIndex = -1;
    private int indicatorIndex = -1;
    /**
     * Default used until setMaskColor is called; ClipTrackView replaces it with a resource color.
     */
    private int maskColor = -16711936;

    private int indicatorWidth;
    private int indicatorExtraSize;

    private int clipBorderSize;
    private int clipDragWidth;
    /**
     * Stored as a float but loaded through getDimensionPixelSize, so it always holds a whole pixel
     * value.
     */
    private float clipTimeTextSize;
    private int clipTimeTextMarginTop;
    private int clipTimeTextMarginRight;

    private int indicatorTimeMarginLeft;
    private int indicatorTimeMarginBottom;
    private int clipSwitchMarginBottom;

    private int stickerBubbleIcon;

    public TrackMaskConfig(Context context) {
        indicatorWidth = getDimensionSize(context, R.dimen.edit_track_indicator_default_width);
        indicatorExtraSize = getDimensionSize(context, R.dimen.edit_track_indicator_default_extra_size);
        clipBorderSize = getDimensionSize(context, R.dimen.edit_track_clip_border_size);
        clipDragWidth = getDimensionSize(context, R.dimen.edit_track_clip_drag_width);
        clipTimeTextSize = getDimensionSize(context, R.dimen.edit_track_clip_time_text_size);
        clipTimeTextMarginTop = getDimensionSize(context, R.dimen.edit_track_clip_time_text_margin_top);
        clipTimeTextMarginRight = getDimensionSize(context, R.dimen.edit_track_clip_time_text_margin_right);
        indicatorTimeMarginLeft = getDimensionSize(context, R.dimen.edit_track_indicator_time_text_margin_left);
        indicatorTimeMarginBottom = getDimensionSize(context, R.dimen.edit_track_indicator_time_text_margin_bottom);
        clipSwitchMarginBottom = getDimensionSize(context, R.dimen.edit_track_clip_switch_margin_bottom);
        // Holds a drawable resource id, not a pixel size.
        stickerBubbleIcon = R.drawable.ic_upper_edit_bubble_sticker;
    }

    public int getActiveTrackIndex() {
        return activeTrackIndex;
    }

    public void setMaskColor(int color) {
        maskColor = color;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getIndicatorIndex() {
        return indicatorIndex;
    }

    public int getClipBorderSize() {
        return clipBorderSize;
    }


    public float getClipTimeTextSize() {
        return clipTimeTextSize;
    }

    public int getClipTimeTextMarginTop() {
        return clipTimeTextMarginTop;
    }

    public int getClipTimeTextMarginRight() {
        return clipTimeTextMarginRight;
    }

    public int getStickerBubbleIcon() {
        return stickerBubbleIcon;
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public int getIndicatorExtraSize() {
        return indicatorExtraSize;
    }

    public int getClipDragWidth() {
        return clipDragWidth;
    }

    public int getIndicatorTimeMarginLeft() {
        return indicatorTimeMarginLeft;
    }

    public int getIndicatorTimeMarginBottom() {
        return indicatorTimeMarginBottom;
    }

    public int getClipSwitchMarginBottom() {
        return clipSwitchMarginBottom;
    }

    private int getDimensionSize(Context context, int resId) {
        // A null context gives 0 for every size instead of throwing, and logs an error each time.
        if (context == null) {
            BLog.e("TrackMaskConfig", "getDimensionPixelSize failed context null");
            return 0;
        }
        // getDimensionPixelSize converts the dimension to pixels for the current display and
        // rounds the result to an integer.
        return context.getResources().getDimensionPixelSize(resId);
    }

}
