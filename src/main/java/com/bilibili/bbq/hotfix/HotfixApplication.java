/*
 * Picks the startup routine for the running process. A registry class named in a string resource
 * is created by reflection and asked for the delegate that matches the current process name.
 */
package com.bilibili.bbq.hotfix;

import app.common.ForegroundTracker;

import com.bilibili.bbq.qbase.AppInitDelegate;
import com.bilibili.bbq.qbase.BaseApplication;
import com.bilibili.qing.R;

public class HotfixApplication extends BaseApplication {
    @Override
    public AppInitDelegate getInitDelegate() {
        AppInitDelegate delegate = null;
        try {
            // The named class must implement ProcessRegistry and have a public no-argument
            // constructor. Any failure lands in the catch below, including a missing class or a
            // ClassCastException.
            ProcessRegistry registry = (ProcessRegistry) Class.forName(mRealApplication.getString(R.string._bili_app_process_registry)).newInstance();
            delegate = registry.getInitDelegate(ForegroundTracker.getProcessName());
        } catch (Exception e) {
            // Without a registry no process gets its init delegate, so nothing of the app starts.
            throw new IllegalStateException("cannot create the process registry", e);
        }
        return delegate;
    }

    public interface ProcessRegistry {
        AppInitDelegate getInitDelegate(String processName);
    }
}
