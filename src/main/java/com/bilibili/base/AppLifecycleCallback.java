/*
 * Callback interface for application creation, foreground and background transitions, each given
 * the Application, plus integer level changes.
 */
package com.bilibili.base;

import android.app.Application;

public interface AppLifecycleCallback {
    void onAppCreate(Application app);

    void onAppForeground(Application app);

    void onAppBackground(Application app);

    void onLevelChanged(int level);
}
