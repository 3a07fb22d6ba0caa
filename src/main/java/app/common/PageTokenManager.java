/*
 * Keeps the registry behind page-view statistics. Each activity, fragment or dialog gets a key
 * made of its class name and hash code, which maps to a PageInfo holding its name, event id, args
 * and a fresh random token. Each attached activity owns a KeyStack of its page keys, with the most
 * recently shown key last. Pages must be registered before pushKey or popKey can place them, and
 * detachActivity drops the stack and unregisters every key in it.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tv.danmaku.android.log.BLog;

class PageTokenManager {

    private static final String TAG = "atg";

    /**
     * Keyed by page key. An entry lives from register until unregister, popKey or the detach of
     * its activity.
     */
    private Map<String, PageInfo> pageInfos = new HashMap<>();
    /**
     * Keyed by activity key. Only activities passed to attachActivity have a stack, and pushKey
     * fails for pages of any other activity.
     */
    private Map<String, KeyStack> keyStacks = new HashMap<>();

    String getDialogKey(Dialog dialog) {
        if (dialog == null) {
            return null;
        }

        Activity activity = dialog.getOwnerActivity();
        Context context = dialog.getContext();
        // Walks the ContextWrapper chain until it reaches an Activity. A context that is neither
        // ends the walk with no activity.
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                context = null;
            }
        }

        if (activity == null) {
            BLog.d(TAG, "Illegal state: view is not attached to a activity");
            return null;
        }

        return register(activity, dialog);
    }

    String getFragmentKey(Fragment fragment) {
        if (fragment == null) {
            return null;
        }

        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            BLog.d(TAG, "Illegal state: fragment is not attached to a activity");
            return null;
        }

        return register(activity, fragment);
    }

    String getActivityKey(Activity activity) {
        if (activity == null) {
            return null;
        }

        return register(activity, activity);
    }

    private String register(Context activity, Object page) {
        final String pageKey = keyOf(page);
        // An existing entry is kept as it is, so its token and provider values are read only once;
        // refresh updates only the args.
        if (pageInfos.containsKey(pageKey)) {
            return pageKey;
        }

        final String activityKey = keyOf(activity);

        String pageName = page.getClass().getName();
        String eventId = "";
        boolean isTrack = false;
        String[] pageArgs = null;
        if (page instanceof PageStatsProvider) {
            PageStatsProvider provider = (PageStatsProvider) page;
            eventId = provider.getEventId();
            pageName = provider.getPageName();
            isTrack = provider.isTrack();
            pageArgs = provider.getArgs();
            if (pageArgs != null) {
                // Copied so that later changes to the page's array do not alter what is reported.
                pageArgs = pageArgs.clone();
            }
        }

        // A null key from keyOf means no entry is made and null is returned.
        if (activityKey == null || pageKey == null) {
            return null;
        }

        PageInfo pageInfo = new PageInfo();
        pageInfo.activityKey = activityKey;
        pageInfo.isTrack = isTrack;
        pageInfo.eventId = eventId;
        pageInfo.args = pageArgs;
        pageInfo.pageName = pageName;
        // A new UUID on each registration, so a page registered again after unregister gets a
        // different token.
        pageInfo.pageToken = UUID.randomUUID().toString();
        pageInfos.put(pageKey, pageInfo);

        return pageKey;
    }

    /**
     * Leaves the key in its activity's stack; popKey removes both.
     */
    void unregister(String pageKey) {
        if (pageInfos.containsKey(pageKey)) {
            pageInfos.remove(pageKey);
        }
    }

    /**
     * Returns the key only for a registered page, which lets callers skip pages that are not
     * registered. Args are re-read only from PageStatsProvider pages.
     */
    String refresh(Object page) {
        String pageKey = keyOf(page);
        if (pageInfos.containsKey(pageKey)) {
            PageInfo pageInfo = pageInfos.get(pageKey);
            if (page instanceof PageStatsProvider) {
                PageStatsProvider provider = (PageStatsProvider) page;
                String[] pageArgs = provider.getArgs();
                if (pageArgs != null) {
                    pageArgs = pageArgs.clone();
                }
                pageInfo.args = pageArgs;
            }

            return pageKey;
        }

        return null;
    }

    PageInfo getPageInfo(String pageKey) {
        if (pageInfos.containsKey(pageKey)) {
            return pageInfos.get(pageKey);
        }

        return null;
    }

    String attachActivity(Activity activity) {
        String activityKey = keyOf(activity);
        if (activityKey != null) {
            // Replaces any stack already held for this activity with an empty one.
            keyStacks.put(activityKey, new KeyStack());
        }
        return activityKey;
    }

    void detachActivity(Activity activity) {
        String activityKey = keyOf(activity);
        KeyStack keyStack = null;
        if (keyStacks.containsKey(activityKey)) {
            keyStack = keyStacks.remove(activityKey);
        }

        if (keyStack == null) {
            return;
        }

        // recycle
        List<String> keys = keyStack.getKeys();
        if (keys != null && !keys.isEmpty()) {
            // Unregisters the keys from the top of the stack down.
            for (int i = keys.size() - 1; i >= 0; i--) {
                unregister(keys.get(i));
            }
        }
    }

    boolean pushKey(String pageKey) {
        if (pageInfos.containsKey(pageKey)) {
            PageInfo pageInfo = pageInfos.get(pageKey);
            if (keyStacks.containsKey(pageInfo.activityKey)) {
                keyStacks.get(pageInfo.activityKey).push(pageKey);
                return true;
            }
        }

        return false;
    }

    boolean popKey(String pageKey) {
        if (pageInfos.containsKey(pageKey)) {
            // The entry is removed even when the activity has no stack. true comes back whenever
            // that stack still exists.
            PageInfo pageInfo = pageInfos.remove(pageKey);
            if (keyStacks.containsKey(pageInfo.activityKey)) {
                keyStacks.get(pageInfo.activityKey).remove(pageKey);
                return true;
            }
        }

        return false;
    }

    String topKey(String activityKey) {
        if (keyStacks.containsKey(activityKey)) {
            return keyStacks.get(activityKey).top();
        }

        return null;
    }

    public String keyOf(Object obj) {
        String className = obj.getClass().getName();
        // Uses hashCode(), so two objects of one class with equal hash codes share a key and an
        // entry.
        String identityHash = String.valueOf(obj.hashCode());

        if (TextUtils.isEmpty(className)) {
            BLog.d(TAG, "Unexpected class name: anonymous class PV is not allowed");
            return null;
        }

        return className + "@" + identityHash;
    }

    private static final class KeyStack {
        private List<String> keys;

        public String top() {
            if (keys == null || keys.isEmpty()) {
                return null;
            }

            return keys.get(keys.size() - 1);
        }

        private List<String> getKeys() {
            return keys;
        }

        public void push(String key) {
            if (keys == null) {
                keys = new ArrayList<>();
            }

            // Example: keys [A, B, C]; pushing B gives [A, C, B], pushing B again leaves it
            // unchanged, and pushing D gives [A, C, B, D].
            int i = keys.indexOf(key);
            if (i >= 0) {
                if (i == (keys.size() - 1)) {
                    // else no modification
                    return;
                }

                keys.remove(i);
            }

            keys.add(key);
        }

        public void remove(String key) {
            if (keys == null) {
                return;
            }

            keys.remove(key);
        }
    }

    /**
     * Per-page record. startTime and the prev fields are filled in by the caller while the page is
     * current.
     */
    public static final class PageInfo implements Cloneable {
        public String activityKey = null;
        public boolean isTrack = false;
        public long startTime = 0;

        public String pageToken;
        public String pageName;
        public String eventId;
        public String[] args;

        public String prevPageToken;
        public String prevPageName;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            // A PageInfo with a null token, event id or name equals nothing, not even itself.
            if (pageToken == null || eventId == null || pageName == null) {
                return false;
            }

            if (!(obj instanceof PageInfo)) {
                return false;
            }

            PageInfo other = (PageInfo) obj;
            return pageToken.equals(other.pageToken) &&
                    eventId.equals(other.eventId) &&
                    pageName.equals(other.pageName);
        }
    }
}
