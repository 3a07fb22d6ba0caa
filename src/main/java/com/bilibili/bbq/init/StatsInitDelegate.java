/*
 * Runs the shared startup and crash reporting without process upload. It then copies the current
 * access token into StringStore and starts ProfileManager, as the main process also does.
 */
package com.bilibili.bbq.init;

import android.app.Application;

import com.bilibili.api.StringStore;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;

public class StatsInitDelegate extends BaseInitDelegate {
    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
        initCrashReport(application, false);
        StringStore.setValue(AccountService.getInstance().getAccessToken());
        ProfileManager.getInstance().init(application.getApplicationContext());
    }
}
