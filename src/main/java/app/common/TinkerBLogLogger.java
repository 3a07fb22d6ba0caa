/*
 * Routes Tinker's log calls into BLog, formatting the message with String.format when an argument
 * array is present. Verbose, info, warning and debug output is also copied to Logcat when
 * HotfixUtils.isLogcatEnabled() returns true. Error and stack-trace output goes only to BLog.
 */
package app.common;

import android.util.Log;

import com.bilibili.bbq.hotfix.HotfixUtils;
import com.tencent.tinker.lib.util.TinkerLog;

import tv.danmaku.android.log.BLog;

public class TinkerBLogLogger implements TinkerLog.TinkerLogImp {

    @Override
    public void v(String tag, String msg, Object... obj) {
        // Called with no extra arguments, obj is an empty array rather than null, so the message
        // still passes through String.format.
        if (obj != null) {
            msg = String.format(msg, obj);
        }

        BLog.v(tag, msg);
        if (HotfixUtils.isLogcatEnabled()) {
            Log.v(tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg, Object... obj) {
        if (obj != null) {
            msg = String.format(msg, obj);
        }
        BLog.i(tag, msg);
        if (HotfixUtils.isLogcatEnabled()) {
            Log.i(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg, Object... obj) {
        if (obj != null) {
            msg = String.format(msg, obj);
        }
        BLog.w(tag, msg);
        if (HotfixUtils.isLogcatEnabled()) {
            Log.w(tag, msg);
        }
    }

    @Override
    public void d(String tag, String msg, Object... obj) {
        if (obj != null) {
            msg = String.format(msg, obj);
        }
        BLog.d(tag, msg);
        if (HotfixUtils.isLogcatEnabled()) {
            Log.d(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Object... obj) {
        if(obj != null)
            msg = String.format(msg, obj);
        BLog.e(tag, msg);
    }

    @Override
    public void printErrStackTrace(String tag, Throwable e, String format, Object... obj) {

        if (obj != null) {
            format = String.format(format, obj);
        }
        // A null format becomes empty text, so the output is the message, two spaces, then the
        // stack trace.
        if (format == null) {
            format = "";
        }
        format += "  " + Log.getStackTraceString(e);

        BLog.e(tag, format);
    }
}
