/*
 * Static registry mapping an InvokerAnimParam's key to an animation state listener, with a no-op
 * listener for callers that need one.
 */
package app.common;

import android.content.Context;

import com.bilibili.bbq.jplayer.storage.InvokerAnimParam;

import java.util.WeakHashMap;

public class AnimCallbackRegistry {
    /**
     * WeakHashMap holds keys weakly, so an entry can vanish once nothing else references its key
     * string.
     */
    private static WeakHashMap<String, AnimStateListener> callbacks = new WeakHashMap<>();

    public static void register(InvokerAnimParam param, AnimStateListener listener) {
        callbacks.put(param.key, listener);
    }

    public static AnimStateListener find(InvokerAnimParam param) {
        // A null param or unknown key yields null rather than an exception.
        if (param == null || !callbacks.containsKey(param.key)) {
            return null;
        }
        return callbacks.get(param.key);
    }

    public static AnimStateListener remove(InvokerAnimParam param) {
        if (param == null || !callbacks.containsKey(param.key)) {
            return null;
        }
        return callbacks.remove(param.key);
    }

    public static interface AnimStateListener {
        void onStart(Context context, int state);

        void onEnd(Context context, int state);

        void onReset(Context context, int state);
    }

    public static class NoopAnimListener implements AnimStateListener {
        @Override
        public void onStart(Context context, int state) {
        }

        @Override
        public void onEnd(Context context, int state) {
        }

        @Override
        public void onReset(Context context, int state) {
        }
    }
}
