/*
 * Lifecycle hooks called by BaseApplication. onAttach runs first; onCreate and onPostCreate follow
 * back to back.
 */
package com.bilibili.bbq.qbase;

import android.app.Application;

public interface AppInitDelegate {
    /**
     * Application starts
     */
    void onAttach(Application application);

    void onCreate(Application application);

    void onPostCreate(Application application);

    void onTrimMemory(int level);
}
