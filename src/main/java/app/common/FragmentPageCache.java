/*
 * Holds per-page-host state in one process-wide instance: a page list, the registered PageCallback
 * objects and one BasePageProvider, each stored under a string key. The Fragment overloads use
 * fragment.toString() as the key, so a producer and a consumer must pass the same fragment or the
 * same string. The notify and offer methods look up the callbacks for a key and forward page
 * selections, page updates and page rects to them. The take and remove methods return stored
 * entries and drop them, and empty or null keys are ignored throughout.
 */
package app.common;

import android.graphics.Rect;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPageCache {
    private Map<String, List<BBQPageBean>> pagesByKey = new HashMap<>();
    private Map<String, List<PageCallback>> callbacksByKey = new HashMap<>();
    private Map<String, BasePageProvider> extraByKey = new HashMap<>();

    /**
     * Created lazily by getInstance, which checks both outside and inside a lock on the class.
     */
    private static FragmentPageCache instance;

    public static FragmentPageCache getInstance() {
        if (instance == null) {
            synchronized (FragmentPageCache.class) {
                if (instance == null) {
                    instance = new FragmentPageCache();
                }
            }
        }
        return instance;
    }

    private FragmentPageCache() {
    }

    public void setPages(Fragment fragment, List<BBQPageBean> pages) {
        if (fragment == null) return;
        setPages(fragment.toString(), pages);
    }

    public void setPages(String key, List<BBQPageBean> pages) {
        // Replaces any stored list; a null list is stored as is and reads back as null.
        if (TextUtils.isEmpty(key)) return;
        pagesByKey.put(key, pages);
    }

    public void addPages(String key, List<BBQPageBean> pages) {
        if (TextUtils.isEmpty(key)) return;
        // Appends into the list already stored, so a list earlier passed to setPages grows as
        // well; with no stored list a new one is created, and null pages still leave an empty list
        // under the key.
        List<BBQPageBean> oldPages = getPages(key);
        if (oldPages == null) {
            oldPages = new ArrayList<>();
        }
        if (pages != null) {
            oldPages.addAll(pages);
        }
        pagesByKey.put(key, oldPages);
    }

    public List<BBQPageBean> getPages(String key) {
        if (!TextUtils.isEmpty(key)) {
            return pagesByKey.get(key);
        }
        return null;
    }

    public List<BBQPageBean> removePages(String key) {
        if (!TextUtils.isEmpty(key)) {
            return pagesByKey.remove(key);
        }
        return null;
    }

    public void clearPages() {
        pagesByKey.clear();
    }

    public void addCallback(Fragment fragment, PageCallback callback) {
        if (fragment == null) return;
        addCallback(fragment.toString(), callback);
    }

    public void addCallback(String key, PageCallback callback) {
        if (TextUtils.isEmpty(key)) return;
        // Callbacks accumulate in registration order and duplicates are kept, so a callback added
        // twice is notified twice.
        if (callback == null) return;

        List<PageCallback> callbacks = getCallbacks(key);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        callbacks.add(callback);
        callbacksByKey.put(key, callbacks);
    }

    /**
     * Returns and removes every callback under the fragment's key, so later notifications for that
     * key reach no one.
     */
    public List<PageCallback> takeCallbacks(Fragment fragment) {
        if (fragment == null) return null;
        return removeCallbacks(fragment.toString());
    }

    public List<PageCallback> removeCallbacks(String key) {
        if (!TextUtils.isEmpty(key)) {
            return callbacksByKey.remove(key);
        }
        return null;
    }

    private List<PageCallback> getCallbacks(String key) {
        if (!TextUtils.isEmpty(key)) {
            return callbacksByKey.get(key);
        }
        return null;
    }

    public void clearCallbacks() {
        callbacksByKey.clear();
    }

    public void setInteractive(Fragment fragment, BasePageProvider handler) {
        if (fragment == null) return;
        setInteractive(fragment.toString(), handler);
    }

    public void setInteractive(String key, BasePageProvider handler) {
        if (TextUtils.isEmpty(key)) return;
        // One provider is kept per key: a later call replaces the earlier one, while a null
        // handler leaves it unchanged.
        if (handler == null) return;
        extraByKey.put(key, handler);
    }

    public BasePageProvider takeInteractive(Fragment fragment) {
        if (fragment == null) return null;
        return removeInteractive(fragment.toString());
    }

    public BasePageProvider removeInteractive(String key) {
        if (!TextUtils.isEmpty(key)) {
            return extraByKey.remove(key);
        }
        return null;
    }

    public BasePageProvider getInteractive(String key) {
        if (!TextUtils.isEmpty(key)) {
            return extraByKey.get(key);
        }
        return null;
    }

    public void clearInteractive() {
        extraByKey.clear();
    }

    public void clearAll() {
        clearPages();
        clearCallbacks();
        clearInteractive();
    }

    public void notifyPageSelected(String key, int position, int oldPosition) {
        if (TextUtils.isEmpty(key)) return;
        // Nothing is sent for a negative position, an unchanged position, a position past the list
        // or a null page; with 3 pages, a move from 1 to 3 is ignored, while a move from 2 to 0
        // notifies with page 0.
        if (position < 0) return;
        if (oldPosition < 0) return;
        if (oldPosition == position) return;

        List<BBQPageBean> pages = getPages(key);
        if (pages == null) return;
        if (position >= pages.size()) return;

        BBQPageBean pageBean = pages.get(position);
        if (pageBean == null) return;
        List<PageCallback> callbacks = getCallbacks(key);
        if (callbacks == null) return;
        for (PageCallback callback : callbacks) {
            if (callback != null) {
                callback.onPageSelected(position, pageBean);
            }
        }
    }

    /**
     * The position is passed through unchecked, and the caller supplies the page.
     */
    public void notifyPageUpdated(String key, int position, BBQPageBean pageBean) {
        if (TextUtils.isEmpty(key)) return;
        if (pageBean == null) return;
        List<PageCallback> callbacks = getCallbacks(key);
        if (callbacks == null) return;
        for (PageCallback callback : callbacks) {
            if (callback != null) {
                callback.onPageUpdated(position, pageBean);
            }
        }
    }

    public void offerPageRect(String key, BBQPageBean pageBean, Rect pageRect) {
        if (TextUtils.isEmpty(key)) return;
        if (pageBean == null) return;
        List<PageCallback> callbacks = getCallbacks(key);
        if (callbacks == null) return;
        // Callbacks always receive a non-null rect.
        if (pageRect == null) {
            pageRect = new Rect();
        }
        // stops at the first callback that consumes the rect
        for (PageCallback callback : callbacks) {
            if (callback == null) continue;
            if (callback.consumePageRect(pageBean, pageRect)) {
                break;
            }
        }
    }

    /**
     * Receives the notifications routed by key; each method runs synchronously inside the notify
     * or offer call that triggers it.
     */
    public interface PageCallback {
        void onPageSelected(int position, BBQPageBean pageBean);

        void onPageUpdated(int position, BBQPageBean pageBean);

        boolean consumePageRect(BBQPageBean pageBean, Rect pageRect);
    }
}
