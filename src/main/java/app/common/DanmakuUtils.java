/*
 * Static helpers that turn DanmakuBean data into styled DanmakuItem objects, convert dp and sp to
 * pixels, and format millisecond times as clock text.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.bilibili.base.AppHolder;
import com.bilibili.danmaku.bean.DanmakuBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DanmakuUtils {

    /**
     * @desc 初始化单个弹幕对象
     */
    public static DanmakuItem createItem(DanmakuBean bean) {
        if(bean == null) return null;

        DanmakuItem item = new DanmakuItem();
        // Every new item is anchored at 0 with 16 sp text, its cleaned content and the bean's
        // timestamp.
        item.setAnchor(0);
        Context appContext = AppHolder.getApplication();
        item.textSize = spToPx(appContext, 16);
        item.text = stripControlChars(bean.content);
        item.time = bean.timeStamp;
        item.bean = bean;
        // Liked beans become kind 2 with black text on a yellow drawable; others become kind 0,
        // white, with no background, so DanmakuDrawer gives them the grey shadow.
        if(bean.isLiked) {//点赞样式
            item.setKind(2);
            item.textColor = Color.BLACK;
            item.background = ContextCompat.getDrawable(appContext, R.drawable.bbq_danmuku_bg_yellow);
        }else {
            item.setKind(0);
            item.textColor = Color.WHITE;
            item.background = null;
        }
        item.paddingLeft = DanmakuUtils.dpToPx(appContext, 16);
        item.paddingRight = DanmakuUtils.dpToPx(appContext, 16);
        item.paddingBottom = DanmakuUtils.dpToPx(appContext, 6);
        item.paddingTop = DanmakuUtils.dpToPx(appContext, 6);
        return item;
    }

    /**
     * @desc 初始化弹幕列表
     */
    public static List<DanmakuItem> createItems(List<DanmakuBean> list) {
        // Returns null, not an empty list, for null or empty input; a null bean yields a null
        // entry.
        if(list == null || list.isEmpty()) return null;

        List<DanmakuItem> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            DanmakuItem item = createItem(list.get(i));
            items.add(item);
        }
        return items;
    }

    /**
     * @desc Convert dp into pixel unit
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 6 dp at density 2.75 is 16.5,
        // which becomes 17.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * @desc Convert sp into pixel unit
     */
    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * @desc Get screen height
     */
    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }

    /**
     * @desc Get screen width
     */
    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    /**
     * @desc 将毫秒数值转换为时间（00:00:00）样式
     */
    public static String formatTime(long time) {
        if(time < 0) return "--:--";
        // Days are computed only to be subtracted, so hours wrap at 24: 90000000 ms (25 h) formats
        // as 01:00:00.
        long d = time / (1000 * 60 * 60 * 24);
        long h = (time - d * 86400000) / 3600000;
        long m = (time - d * 86400000 - h * 3600000) / 60000;
        long s = (time - d * 86400000 - h * 3600000 - m * 60000) / 1000;

        String hStr;
        String mStr;
        String sStr;
        if ( h < 10 ) hStr = "0" + h ; else hStr = "" + h ;
        if ( m < 10 ) mStr = "0" + m ; else mStr = "" + m ;
        if ( s < 10 ) sStr = "0" + s ; else sStr = "" + s ;
        // The hour part is dropped when it is zero: 3723000 ms gives 01:02:03 and 83000 ms gives
        // 01:23.
        return (!hStr.equals("00")) ? hStr + ":" + mStr + ":" + sStr : mStr + ":" + sStr;
    }

    /**
     * @desc 移除弹幕中的特殊字符
     */
    private static String stripControlChars(String str) {
        // Removes tabs, carriage returns and line feeds, then trims; null becomes an empty string.
        str = (str != null ? Pattern.compile("[\t\r\n]").matcher(str).replaceAll("") : "").trim();
        return str;
    }

}
