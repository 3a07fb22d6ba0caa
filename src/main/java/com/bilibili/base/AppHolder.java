/*
 * Static accessor that returns the Application held by AppContext.
 */
package com.bilibili.base;

import android.app.Application;

public class AppHolder {

    public static Application getApplication() {
        return AppContext.getApplication();
    }
}
