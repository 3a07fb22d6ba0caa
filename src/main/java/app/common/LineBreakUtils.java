package app.common;

import android.text.TextUtils;

/**
 * 换行符转换工具
 */
public class LineBreakUtils {

    /**
     * 从文本中清除所有换行符
     *
     * @param text 原始文本
     * @return 删除后的文本
     */
    public static String removeLineBreaks(String text) {
        // Null and empty input both return null, not an empty string.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return text.replaceAll("\n", "");
    }

    /**
     * 恢复文本中的换行符
     *
     * @param text 原始文本
     * @return 恢复后的文本
     */
    public static String restoreLineBreaks(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // removeLineBreaks drops newlines without leaving a marker, so passing its output here
        // does not bring them back.
        return text.replaceAll("&bk", "\n");
    }
}
