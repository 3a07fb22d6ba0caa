/*
 * Process-wide singleton for a fragment-collecting activity: it forwards activity info and
 * effective-play-time updates to registered callbacks, keeps in-memory timing and committed flags,
 * and persists the effective play time plus the date it was saved under in the settings
 * preferences. Writes through saveEffectivePlayedTime are throttled to one per 5 seconds, while
 * flushEffectivePlayedTime writes at once; getEffectivePlayedTime reads the stored time back only
 * if it was saved under the current formatted date. It also shows the collect dialog, directly or
 * through its route action, and opens the collect page in the web activity.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bilibili.bbq.growth.bean.retention.ActivityInfoBean;
import com.bilibili.bbq.utils.misc.DateUtils;
import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class CollectFragmentsRuleResolver {

    private static final String TAG = "CollectFragmentsRuleResolver";

    private static CollectFragmentsRuleResolver instance;

    /**
     * Callbacks in registration order; addListener rejects null but allows duplicates, so a
     * callback added twice is notified twice and removeListener drops only one entry.
     */
    private List<CollectFragmentsCallback> listeners;

    /**
     * Only the accessors touch these flags; the retention manager clears timing when a commit
     * starts and sets committed after a successful commit.
     */
    private boolean timing;
    private boolean committed;
    /**
     * Starts at 0, so the first throttled save always writes.
     */
    private long lastStorageTime; // 上次存储时间，毫秒
    /**
     * In-memory value that saveEffectivePlayedTimeImmediately writes out; it can be newer than the
     * stored value while writes are being throttled.
     */
    private long effectivePlayedTime; // 有效播放时长，毫秒

    private CollectFragmentsRuleResolver() {
        listeners = new ArrayList<>();

        timing = false;
        committed = false;

        lastStorageTime = 0L;
        effectivePlayedTime = 0L;
    }

    /**
     * Lazily creates the single instance; the method itself is synchronized, so creation happens
     * at most once.
     */
    public synchronized static CollectFragmentsRuleResolver getInstance() {
        if (instance == null) {
            synchronized (CollectFragmentsRuleResolver.class) {
                if (instance == null) {
                    instance = new CollectFragmentsRuleResolver();
                }
            }
        }
        return instance;
    }

    public void addListener(CollectFragmentsCallback callback) {
        if (callback != null) {
            this.listeners.add(callback);
        }
    }

    public boolean removeListener(CollectFragmentsCallback callback) {
        return this.listeners.remove(callback);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    /**
     * Calls each non-null callback in order on the caller's thread; the retention manager calls
     * this after fetching activity info and after a commit brings a next task.
     */
    public void notifyActivityInfo(ActivityInfoBean activityInfo) {
        if (listeners == null) {
            return;
        }

        for (CollectFragmentsCallback callback : listeners) {
            if (callback != null) {
                callback.onActivityInfo(activityInfo);
            }
        }
    }

    /**
     * Only forwards the value to callbacks; it neither stores nor persists it.
     */
    public void notifyEffectiveTime(long effectivePlayedTime, boolean shouldCommitImmediately) {
        if (listeners == null) {
            return;
        }

        for (CollectFragmentsCallback callback : listeners) {
            if (callback != null) {
                callback.onEffectiveTimeChanged(effectivePlayedTime, shouldCommitImmediately);
            }
        }
    }

    public void collectFragments(int number) {
        collectFragments(null, number);
    }

    /**
     * Without an Activity the foreground tracker's top activity is used; if that is also null,
     * showCollectDialog returns without showing anything.
     */
    public void collectFragments(Activity a, int number) {
        BLog.vfmt(TAG, "collectFragments...activity=%s, number=%s", a, number);

        Activity activity = a;
        if (activity == null) {
            activity = ForegroundTracker.getTopActivity();
        }
        CollectFragmentsDialog.showCollectDialog(activity, number);
    }

    public boolean isTiming() {
        return timing;
    }

    public void setTiming(boolean timing) {
        this.timing = timing;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

    public void setEffectivePlayedTime(long effectivePlayedTime) {
        this.effectivePlayedTime = effectivePlayedTime;
    }

    /**
     * Returns the stored date string, or an empty string when none was saved or the read throws.
     */
    public synchronized String getSaveDate() {
        String saveDate = "";
        try {
            saveDate = SettingsPrefs.getSettingsPrefs(ForegroundTracker.getAppContext()).getString("saveDate", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        BLog.vfmt(TAG, "getSaveDateFromLocal...saveDate=%s", saveDate);
        return saveDate;
    }

    /**
     * Stores the formatted form of the given timestamp under saveDate; apply() writes
     * asynchronously.
     */
    public synchronized void saveSaveDate(long current) {
        String saveDate = DateUtils.formatDate(current);

        BLog.vfmt(TAG, "saveSaveDateToLocal...timestamp=%s, saveDate=%s", current, saveDate);

        SettingsPrefs.getSettingsPrefs(ForegroundTracker.getAppContext()).edit()
                .putString("saveDate", saveDate)
                .apply();
    }

    /**
     * If saveDate is empty (never saved) or equals the formatted current time, the stored
     * effectivePlayedTime is returned; if they differ, 0 is returned and the old stored value is
     * left in place. A read failure also yields 0.
     */
    public synchronized long getEffectivePlayedTime() {
        String saveDate = getSaveDate();
        String current = DateUtils.formatDate(System.currentTimeMillis());
        long effectivePlayedTime = 0L;

        if (TextUtils.isEmpty(saveDate) || saveDate.equals(current)) {
            try {
                effectivePlayedTime = SettingsPrefs.getSettingsPrefs(ForegroundTracker.getAppContext())
                        .getLong("effectivePlayedTime", 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        BLog.vfmt(TAG, "getEffectivePlayedTimeFromLocal...time=%s", effectivePlayedTime);
        return effectivePlayedTime;
    }

    /**
     * Always updates the in-memory time, but writes to preferences only when at least 5000 ms have
     * passed since the last write. Example: last write at 10000, call at 13000 gives delta 3000
     * and nothing is stored; a call at 15500 gives 5500, so the value is written and
     * lastStorageTime becomes 15500.
     */
    public synchronized void saveEffectivePlayedTime(long effectivePlayedTime) {
        setEffectivePlayedTime(effectivePlayedTime);

        long current = System.currentTimeMillis();

        long delta = current - lastStorageTime;

        BLog.vfmt(TAG, "saveEffectivePlayedTimeToLocal...current=%s, mLastStorageTime=%s, current - mLastStorageTime=%s, effectivePlayedTime=%s", current, lastStorageTime, delta, effectivePlayedTime);
        if (delta < 5000) { //小于5秒就不存储
            return;
        }

        saveEffectivePlayedTimeImmediately(current);
    }

    /**
     * Bypasses the 5-second throttle; the retention manager calls it right after setting a new
     * time so the value reaches storage at once.
     */
    public synchronized void flushEffectivePlayedTime() {
        saveEffectivePlayedTimeImmediately(System.currentTimeMillis());
    }

    /**
     * Writes the time and the current date together, so getEffectivePlayedTime later accepts the
     * value only under that same date; it also restarts the throttle window.
     */
    private synchronized void saveEffectivePlayedTimeImmediately(long current) {
        BLog.vfmt(TAG, "saveEffectivePlayedTimeToLocalImmediately...storageTime=%s, mLastStorageTime=%s, mEffectivePlayedTime=%s", current, lastStorageTime, effectivePlayedTime);

        lastStorageTime = current;

        SettingsPrefs.getSettingsPrefs(ForegroundTracker.getAppContext()).edit()
                .putLong("effectivePlayedTime", effectivePlayedTime)
                .apply();

        saveSaveDate(current);
    }

    /**
     * Router action that shows the collect dialog; it always returns null.
     */
    public static class ShowCollectAnimationAction implements RouteAction {

        @Override
        public Object act(RouteRequest request) {
            return showAnimation(request);
        }

        public Void showAnimation(RouteRequest request) {
            BLog.vfmt(TAG, "showCollectFragmentsAnimationAction...params=%s", request);
            if (request == null || request.context == null) {
                return null;
            }

            BLog.vfmt(TAG, "showCollectFragmentsAnimationAction...params.context=%s, params.extras=%s", request.context, request.extras);
            int fragmentsIndex = -1;
            if (request.extras != null) {
                // A missing extra or missing extras bundle leaves -1, which is still passed on to
                // the dialog.
                fragmentsIndex = request.extras.getInt("fragmentsIndex", -1);
            }

            // Any other context falls back to the top activity chosen inside collectFragments.
            if (request.context instanceof Activity) {
                CollectFragmentsRuleResolver.getInstance().collectFragments((Activity) request.context, fragmentsIndex);
            } else {
                CollectFragmentsRuleResolver.getInstance().collectFragments(fragmentsIndex);
            }

            return null;
        }
    }


    /**
     * Implemented by listeners registered with addListener; notifyEffectiveTime and
     * notifyActivityInfo invoke its two methods.
     */
    public interface CollectFragmentsCallback {

        void onEffectiveTimeChanged(long effectiveTime, boolean shouldCommitImmediately);

        void onActivityInfo(ActivityInfoBean activityInfoBean);
    }

    public static void openCollectFragmentsPage(Context context, String url) {
        BLog.vfmt(TAG, "openCollectFragmentsPage...context=%s, url=%s", context, url);
        if (context == null) {
            return;
        }

        Intent intent = BBQWebActivity.createIntent(context, url);
        if (intent == null) {
            return;
        }

        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context, so it is added only then. A null context or a null intent from createIntent
        // ends the call early.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }
}
