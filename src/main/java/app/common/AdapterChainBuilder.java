/*
 * Builds a singly linked chain of adapters: each append links the new adapter after the current
 * tail, and build returns the head and clears the builder so the next chain starts empty.
 */
package app.common;

import tv.danmaku.android.log.BLog;

public class AdapterChainBuilder {
    BaseAdapter head;
    BaseAdapter tail;

    public AdapterChainBuilder append(BaseAdapter adapter) {
        if (head == null) {
            head = tail = adapter;
        } else {
            tail.setNext(adapter);
            tail = adapter;
        }
        return this;
    }

    public <T extends BaseAdapter> AdapterChainBuilder addAdapter(Class<T> adapterCls) {
        try {
            append(adapterCls.newInstance());
        } catch (Throwable e) {
            // If the class cannot be instantiated with no arguments, the error is logged and the
            // chain is built without that adapter.
            BLog.e("AdapterChainBuilder", "Exception when put adapter -> " + e);
        }
        return this;
    }

    public BaseAdapter build() {
        try {
            return head;
        } finally {
            head = tail = null;
        }
    }
}
