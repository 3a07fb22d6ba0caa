/*
 * Reports an encoding name. The result does not depend on needDetectBom, and each call logs it.
 */
package app.common;

import android.util.Log;

public class EncodeUtil {
    public static String utf8Name = "UTF-8";
    public static String utf8BomName = "UTF-8_BOM";
    public static String gbkName = "GBK";

    /**打印日志，并返回编码类型*/
    public static String logAndGetEncoding(String tag, boolean needDetectBom) throws Exception {
        Log.i("EncodeUtil", tag);
        return getEncodeType(needDetectBom);
    }
    /**
     * Returns the current gbkName, "GBK" unless that public field is reassigned; no input is read.
     */
    public static String getEncodeType(boolean needDetectBom) throws Exception {
        // 固定返回 GBK
        String result = gbkName;

        Log.i("EncodeUtil", "result encode type : " + result);
        return result;
    }

    private static int bufferSize = 8;
}
