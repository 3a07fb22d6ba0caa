/*
 * Process-wide singleton that holds the test-mode flag and the Context, and lazily creates the
 * NeuronEventBatcher that receives every dispatched event. setContext must run before the first
 * dispatchEvent, because the batcher is built with whatever context is set at that moment.
 */
package app.common;

import android.content.Context;

import com.bilibili.lib.neuron.model.NeuronEvent;

/**
 * 业务管理器
 */
public class NeuronManager {
    private static volatile NeuronManager instance;
    private boolean testMode;
    private Context context;
    private volatile NeuronEventBatcher dispatcher;

    private NeuronManager() {
    }

    public static NeuronManager getInstance() {
        // The fast path skips locking once the volatile instance is published; the locked recheck
        // stops two threads from creating two managers.
        if (instance != null) {
            return instance;
        }
        synchronized (NeuronManager.class) {
            if (instance == null) {
                instance = new NeuronManager();
            }
        }
        return instance;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setEnvironment(String environment) {
        testMode = "test".equals(environment);
    }

    public final boolean isTestMode() {
        return testMode;
    }

    private NeuronEventBatcher getDispatcher() {
        if (dispatcher == null) {
            synchronized (NeuronManager.class) {
                if (dispatcher == null) {
                    dispatcher = new NeuronEventBatcher(context);
                }
            }
        }
        return dispatcher;
    }

    void dispatchEvent(NeuronEvent evt) {
        getDispatcher().enqueue(evt);
    }
}
