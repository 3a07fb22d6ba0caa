/*
 * Turns page visibility into page-view reports. The lifecycle hooks give each activity a key stack
 * with the activity at its bottom, and showing a fragment or dialog pushes it onto that stack. The
 * page on top of the resumed activity becomes current. When a page stops being current,
 * clearCurrent reports how long it was shown, together with the previous tracked page's token and
 * name. init must run first; until then every entry point logs and does nothing.
 */
package app.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import app.common.PageTokenManager.PageInfo;
import tv.danmaku.android.log.BLog;

public class Statistics {

    private static final String TAG = "ath";

    private static Statistics instance;
    private boolean enabled;
    private String currentActivityKey;
    private String currentKey;
    /**
     * The last tracked page that was made current. Unlike currentKey it is not cleared, so it
     * supplies the previous page to the next tracked one, even across activities.
     */
    private PageInfo currentPageInfo;
    private PageTokenManager pageManager;
    private ActivityLifecycleDispatcher detector;

    public static Statistics getInstance() {
        if (instance == null) {
            synchronized (Statistics.class) {
                if (instance == null) {
                    instance = new Statistics();
                }
            }
        }

        return instance;
    }

    private Statistics() {

    }

    public void init(Application app) {
        // Calling this again replaces the registry and registers a second callback object.
        pageManager = new PageTokenManager();

        detector = new ActivityLifecycleDispatcher();
        app.registerActivityLifecycleCallbacks(detector);

        enabled = true;
    }

    public void onDialogShow(Dialog dialog) {
        if (isEnabled()) {
            switchPage(pageManager.getDialogKey(dialog));
        }
    }

    public void onFragmentShow(Fragment fragment) {
        if (isEnabled()) {
            switchPage(pageManager.getFragmentKey(fragment));
        }
    }

    public void onDialogHide(Dialog dialog) {
        if (isEnabled()) {
            // refresh re-reads the args before endPage reports them. It returns null for a dialog
            // that was never registered, which makes the call do nothing.
            endPage(pageManager.refresh(dialog));
        }
    }

    public void onFragmentHide(Fragment fragment) {
        if (isEnabled()) {
            endPage(pageManager.refresh(fragment));
        }
    }

    public String getCurrentPageName() {
        String curName = null;
        String curKey = currentKey;
        if (curKey != null) {
            PageInfo page = pageManager.getPageInfo(curKey);
            if (page != null) {
                curName = page.pageName;
            }
        }
        return curName;
    }

    public Map<String,String> getPageArgs() {
        String curKey = currentKey;
        if (curKey != null) {
            PageInfo page = pageManager.getPageInfo(curKey);
            if (page != null) {
                HashMap<String, String> params = new HashMap<>(4);
                // Uses the same first four keys as reportPage, without the page's extra args or
                // duration.
                params.put("args1", page.prevPageToken);
                params.put("args2", page.prevPageName);
                params.put("args3", page.pageToken);
                params.put("args4", page.pageName);

                return params;
            }
        }
        return null;
    }

    public void updateArgs(Object page) {
        try {
            if (isEnabled()) {
                pageManager.refresh(page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean switchPage(final String pageKey) {
        PageInfo pageInfo = pageManager.getPageInfo(pageKey);
        if (pageInfo == null) {
            // no effect
            return false;
        }

        // move the page to the top of its activity's stack
        pageManager.pushKey(pageKey);

        if (currentActivityKey == null || !currentActivityKey.equals(pageInfo.activityKey)) {
            return false;
        }

        if (currentKey != null) {
            if (currentKey.equals(pageKey)) {
                // already the current page
                return false;
            } else {
                // switch from old to new page
                clearCurrent(currentKey);
            }
        }

        // Example: tracked page A is current and tracked page B is shown. clearCurrent reports A,
        // B takes A's token and name as previous, B's startTime becomes now, and B becomes
        // current.
        if (pageInfo.isTrack) {
            if ((currentPageInfo != null) && !currentPageInfo.pageToken.equals(pageInfo.pageToken)) {
                pageInfo.prevPageToken = currentPageInfo.pageToken;
                pageInfo.prevPageName = currentPageInfo.pageName;
            }
            pageInfo.startTime = System.currentTimeMillis();
            currentPageInfo = pageInfo;
        }

        currentKey = pageKey;

        return true;
    }


    private void endPage(final String pageKey) {
        PageInfo pageInfo = pageManager.getPageInfo(pageKey);
        if (pageInfo == null) {
            // no effect
            return;
        }

        // Runs before popKey and unregister, because it needs the PageInfo that they remove.
        boolean current = clearCurrent(pageKey);
        pageManager.popKey(pageKey);
        pageManager.unregister(pageKey);
        if (current) {
            // clear-current means try next one
            String key = pageManager.topKey(currentActivityKey);
            if (key != null) {
                switchPage(key);
            }
        }
    }

    private boolean clearCurrent(final String pageKey) {
        PageInfo pageInfo = pageManager.getPageInfo(pageKey);
        if (pageInfo == null) {
            // no effect
            return false;
        }

        if (currentKey == null || !currentKey.equals(pageKey)) {
            return false;
        }

        currentKey = null;
        if (pageInfo.isTrack) {
            reportPage(pageInfo);
            // reset state
            pageInfo.prevPageToken = null;
            pageInfo.prevPageName = null;
            // Cleared so that a page made current again starts with fresh timing and empty prev
            // fields.
            pageInfo.startTime = 0;
        }

        return true;
    }

    private void reportPage(PageInfo pageInfo) {
        // Milliseconds shown, or 0 when no start was recorded.
        long period = pageInfo.startTime > 0 ? (System.currentTimeMillis() - pageInfo.startTime) : 0;
        Map<String, String> unionParams = new HashMap<>();
        unionParams.put("args1", pageInfo.prevPageToken);
        unionParams.put("args2", pageInfo.prevPageName);
        unionParams.put("args3", pageInfo.pageToken);
        unionParams.put("args4", pageInfo.pageName);

        if (pageInfo.args != null) {
            int count = pageInfo.args.length;
            for (int i = 0; i < count; i++) {
                // Extra args follow the four fixed ones: args[0] becomes args5, args[1] becomes
                // args6, and so on.
                unionParams.put("args" + String.valueOf(i + 5), pageInfo.args[i]);
            }
        }
        BLog.d(TAG, "EID: " + pageInfo.eventId +
                ", PN: " + pageInfo.pageName +
                ", PG: " + pageInfo.pageToken +
                ", PPN: " + pageInfo.prevPageName +
                ", PPG: " + pageInfo.prevPageToken +
                ", TS: " + String.valueOf(period));
        // Pages without an event id are only logged.
        if(!TextUtils.isEmpty(pageInfo.eventId)){
            NeuronLogger.logPageView(false, pageInfo.eventId, "", 0, period, unionParams, 0L, 0L);
        }
    }

    void onActivityCreated(Activity activity) {
        if (isEnabled()) {
            pageManager.attachActivity(activity);
            // Registering the activity right after its stack exists puts it at the bottom, so it
            // is current when no fragment or dialog is shown.
            String pageKey = pageManager.getActivityKey(activity);
            pageManager.pushKey(pageKey);
        }
    }

    void onActivityDestroyed(Activity activity) {
        if (isEnabled()) {
            pageManager.detachActivity(activity);
        }
    }

    void onActivityResumed(Activity activity) {
        if (isEnabled()) {
            currentActivityKey = pageManager.keyOf(activity);
            String key = pageManager.topKey(currentActivityKey);
            if (key != null) {
                switchPage(key);
            }
        }
    }


    public void onActivityPaused(Activity activity) {
        if (isEnabled()) {
            String activityKey = pageManager.keyOf(activity);
            // Only a pause of the resumed activity clears currentActivityKey. That stops
            // switchPage from making any page current until an activity resumes.
            if (!TextUtils.isEmpty(currentActivityKey) && currentActivityKey.equals(activityKey)) {
                // reset
                currentActivityKey = null;
            }
            pageManager.refresh(activity);
            String key = pageManager.topKey(activityKey);
            if (key != null) {
                // clearCurrent reports the top page only if it is the current one.
                clearCurrent(key);
            }
        }
    }

    private boolean isEnabled() {
        if (enabled) {
            return true;
        }
        BLog.d(TAG, "Statistics should be initialized first");
        return false;
    }
}
