package com.bilibili.bbq.environ.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.common.ForegroundTracker;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the user-installed apps' package names as a statistics event, at most once per
 * applist_report_interval (seconds) of the global config; an interval of 0 turns it off.
 */
public class AppListReport {
    private static final String PREF_LAST = "pref_app_list_report_time";

    public void upload() {
        long interval = GlobalConfigHelper.getInstance().getAppListInterval() * 1000L;
        if (interval <= 0) {
            return;
        }
        Context context = ForegroundTracker.getAppContext();
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong(PREF_LAST, 0L) < interval) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.add(info.packageName);
            }
        }
        new TrackEvent.Builder()
                .setEventId("bbq.general.general.applist.sys")
                .setType(EventType.EVENT_TYPE_OTHER)
                .withArg5(String.join(",", names))
                .build().send();
        prefs.edit().putLong(PREF_LAST, now).apply();
    }
}
