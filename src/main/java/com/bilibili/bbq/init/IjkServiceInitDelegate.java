/*
 * Runs the shared startup, then crash reporting with process upload turned off.
 */
package com.bilibili.bbq.init;

import android.app.Application;

public class IjkServiceInitDelegate extends BaseInitDelegate {
    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
        initCrashReport(application, false);
    }
}
