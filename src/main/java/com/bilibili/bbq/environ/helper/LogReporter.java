package com.bilibili.bbq.environ.helper;

import com.bilibili.bbq.qbase.LogBridge;

import tv.danmaku.android.log.BLog;

/**
 * Writes the lines reported through LogBridge into the app's log files as errors.
 */
public class LogReporter implements LogBridge.Delegate {
    @Override
    public void log(String tag, String msg) {
        BLog.e(tag, msg);
    }
}
