/*
 * Keeps one int bit mask per owner in a process-wide singleton map, keyed by the owner's hashCode
 * written as a decimal string. addFlag and removeFlag set or clear bits and return the store for
 * chaining, hasFlag reports whether any bit is set, and clearFlag zeroes the mask; a null owner
 * has no key, so every call ignores it.
 */
package app.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BitFlagStore {
    private Map<String, Integer> flags = new HashMap<>();

    private BitFlagStore(){}

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialization runs only once.
     */
    private static class InstanceHolder {
        private static BitFlagStore instance = new BitFlagStore();
    }

    public static BitFlagStore getInstance() {
        return InstanceHolder.instance;
    }

    public BitFlagStore addFlag(Object owner, int flag) {
        String flagId = keyOf(owner);
        if (!TextUtils.isEmpty(flagId)) {
            int oldValue = this.getFlags(flagId);
            oldValue = oldValue & ~0;

            oldValue |= flag;
            flags.put(flagId, oldValue);
        }

        return this;
    }

    public BitFlagStore removeFlag(Object owner, int flag) {
        String flagId = keyOf(owner);
        if (!TextUtils.isEmpty(flagId)) {
            int oldValue = this.getFlags(flagId);
            oldValue = (oldValue & ~flag);
            flags.put(flagId, oldValue);
        }

        return this;
    }

    public boolean hasFlag(Object owner) {
        String key = keyOf(owner);
        return !TextUtils.isEmpty(key) && getFlags(key) != 0;
    }

    public void clearFlag(Object owner) {
        String key = keyOf(owner);
        if (!TextUtils.isEmpty(key)) {
            flags.put(key, 0);
        }
    }

    private String keyOf(Object owner) {
        // Owners with equal hashCode values share one mask; for example, two Integer owners of
        // value 5 both map to the key "5".
        return owner == null ? null : ("" + owner.hashCode());
    }

    private int getFlags(String flagId) {
        return flags.containsKey(flagId) ? flags.get(flagId) : 0;
    }
}
