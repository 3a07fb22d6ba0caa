/*
 * Supplies the caption color palette and the pixel size of one palette cell, caching both in
 * static fields for the life of the process. The palette is built once from color resources, and
 * ids are filled in afterwards. Every later call returns the same item objects with their
 * selection cleared, so a selection made through one caller does not carry over to the next. The
 * cell size is computed from the screen width and two size bounds, then cached.
 */
package app.common;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionListItem;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类主要功能是提供字幕颜色数据
 */
public class CaptionColorProvider {

    /**
     * Shared and filled lazily; callers receive this same list instance each time.
     */
    private static List<CaptionListItem> colorItems;
    /**
     * Zero means not yet computed, so a computed result of 0 is worked out again on every call.
     */
    private static int colorItemWidth;

    /**
     * 获取默认颜色 item
     *
     * @param context 上下文
     * @return 默认颜色数据
     */
    public static List<CaptionListItem> getColorItems(Context context) {
        if (colorItems == null) {
            colorItems = new ArrayList<>();
            //init color data
            colorItems.addAll(buildDefaultColors(context));
        }
        // Runs on every call, including the first, because the cached items keep whatever
        // selection state earlier users set.
        deselectAll(colorItems);
        return colorItems;
    }

    private static void deselectAll(List<CaptionListItem> items) {
        if (items.size() > 0) {
            for (CaptionListItem item : items) {
                item.setSelected(false);
            }
        }
    }

    private static void assignIds(List<CaptionListItem> items) {
        for (int i = 0; i < items.size(); i++) {
            // Only items still at id 0 get one, so an id already set is kept; the third item, at
            // index 2, would get 12.
            if (items.get(i).getId() == 0) {
                items.get(i).setId(i + 10);
            }
        }
    }

    private static List<CaptionListItem> buildDefaultColors(Context context) {
        List<CaptionListItem> colors = new ArrayList<>();
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.white), 1));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_black)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_red)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_orange)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_yellow)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_green)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_bright_blue)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_dark_blue)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_sky_blue)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_pink)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_small_blue)));
        colors.add(new CaptionListItem(ContextCompat.getColor(context, R.color.editor_caption_font_gray)));
        assignIds(colors);
        return colors;
    }


    public static int getColorItemSize(Context context) {
        if (colorItemWidth == 0) {
            colorItemWidth = computeColorItemSize(context);
        }
        return colorItemWidth;
    }

    /**
     * 计算字幕颜色列表中每个颜色项的尺寸.
     *
     * @param context 上下文
     * @return 颜色项尺寸
     */
    private static int computeColorItemSize(Context context) {
        // 最大上限
        int viewWidthMax = CommonUtils.getDimensionPixelSize(
                context, R.dimen.edit_caption_color_item_size_max) / 2;
        int viewWidthMin = CommonUtils.getDimensionPixelSize(
                context, R.dimen.edit_caption_color_item_size_min) / 2;
        int listWidth = ImageCacheUtil.getWidthPixels(context) - CommonUtils.getDimensionPixelSize(context,
                R.dimen.edit_caption_color_list_margin) * 2;
        // Starts at 19 columns and changes the divisor by 2 per step until the width falls inside
        // the halved bounds. When the width is too narrow it can go down to 1 column (modifyCount
        // up to 9); when too wide it can go up to 33 (modifyCount up to 7). With listWidth 1000
        // and a halved minimum of 60: 1000/19 = 52, then 1000/17 = 58, then 1000/15 = 66, where
        // the loop stops.
        int viewWidth = listWidth / 19;
        int modifyCount = 1;
        if (viewWidth < viewWidthMin) {
            while (viewWidth < viewWidthMin && modifyCount <= 9) {
                viewWidth = listWidth / (19 - modifyCount * 2);
                modifyCount++;
            }
        } else if (viewWidth > viewWidthMax) {
            while (viewWidth > viewWidthMax && modifyCount <= 7) {
                viewWidth = listWidth / (19 + modifyCount * 2);
                modifyCount++;
            }
        }
        // Doubled to undo the halving of the bounds; the example above returns 132.
        return viewWidth * 2;
    }

}
