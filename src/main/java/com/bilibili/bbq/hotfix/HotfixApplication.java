package com.bilibili.bbq.hotfix;

import app.common.ForegroundTracker;

import com.bilibili.bbq.qbase.AppInitDelegate;
import com.bilibili.bbq.qbase.BaseApplication;

public class HotfixApplication extends BaseApplication {
    @Override
    public AppInitDelegate getInitDelegate() {
        AppInitDelegate delegate = null;
        try {
            // The class name comes from a string resource and is built by reflection, so it must
            // implement ProcessRegistry and have a public no-argument constructor.
            ProcessRegistry registry = (ProcessRegistry) Class.forName(mRealApplication.getString(R.string._bili_app_process_registry)).newInstance();
            delegate = registry.getInitDelegate(ForegroundTracker.getProcessName());
        } catch (Exception e) {
            // Returns null when the registry can't be created
        }
        return delegate;
    }

    public interface ProcessRegistry {
        AppInitDelegate getInitDelegate(String processName);
    }
}
