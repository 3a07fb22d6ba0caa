/*
 * Runs mod configuration and update work on a single worker looper and holds every request until
 * initialization has finished. scheduleInit posts the directory, config store and dispatcher setup
 * to the front of the handler queue. Only when all three succeed does it send the finish message
 * that lets the handler start processing. Until then, incoming messages are copied into a bounded
 * backlog, which is drained in order once init completes. waitForInit lets other threads block on
 * the same monitor that the handler notifies.
 */
package com.bilibili.lib.mod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import app.common.ModUtils;
import app.common.QueryRequest;
import app.common.UpdateRequest;

import com.bilibili.lib.mod.exception.ModException;

import java.util.LinkedList;
import java.util.List;

class ModResourceManager {
    @SuppressLint("HandlerLeak")
    public class ModResourceHandler extends Handler {
        /**
         * Read by waitForInit on other threads.
         */
        private volatile boolean initialized = false;

        /**
         * Backlog of messages received before init; it starts with one seeded message and holds at
         * most 50.
         */
        private LinkedList<Message> delayedMessages;

        ModResourceHandler(Looper looper) {
            super(looper);
            delayedMessages = new LinkedList<>();
            // WHAT_MANAGER_INIT and WHAT_MANAGER_RESET are both 103, so processMessage handles
            // this seeded message in the reset case, and the drain starts with
            // resourceUpdater.initialize().
            delayedMessages.add(Message.obtain(null, WHAT_MANAGER_INIT));
        }

        @Override
        public void handleMessage(Message msg) {
            // Once initialized, each message first drains the backlog, which is empty after the
            // first time, and then runs itself.
            if (handleInitMessage(msg)) {
                while (!delayedMessages.isEmpty()) {
                    processMessage(delayedMessages.removeFirst());
                }
                processMessage(msg);
            } else {
                // The looper recycles the original message after handleMessage returns, so a copy
                // is queued instead of the message itself.
                Message cloned = obtainMessage();
                cloned.copyFrom(msg);
                if (delayedMessages == null) {
                    delayedMessages = new LinkedList<>();
                }
                ModLog.info(TAG, "delay handle msg: " + msg.what);
                // At the cap of 50 the oldest message is dropped; for example, the 50th early
                // message pushes out the seeded one.
                if (delayedMessages.size() >= MAX_DELAY_MESSAGE_SIZE) {
                    delayedMessages.removeFirst();
                }
                delayedMessages.add(cloned);
            }
        }

        private void processMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MANAGER_RESET: {
                    ModLog.info(TAG, "try to clear resource");
                    resourceUpdater.initialize();
                    break;
                }
                case WHAT_CONFIG_UPDATE: {
                    String poolName = null;
                    // A null or non-string obj means that all pools are queried.
                    if (msg.obj instanceof String) {
                        poolName = (String) msg.obj;
                    }
                    ModLog.info(TAG, "try to update remote resource config list: " + (poolName == null ? "all" : poolName));
                    resourceUpdater.queryPool(poolName);
                    break;
                }
                case WHAT_RESOURCE_UPDATE: {
                    if (msg.obj instanceof UpdateRequest) {
                        ModLog.info(TAG, "try to update resource");
                        resourceUpdater.update((UpdateRequest) msg.obj);
                    }
                    break;
                }
                case WHAT_RESOURCE_EXTRACT_LOCAL: {
                    ModLog.info(TAG, "try to extract local resource");
                    resourceUpdater.release();
                    break;
                }
                default:
                    break;
            }
        }

        private boolean handleInitMessage(Message msg) {
            // Runs only once. The finish message's obj is the start time set in sendInitMessage,
            // so costs is the init duration in milliseconds.
            if (!initialized && msg.what == WHAT_MANAGER_INIT_FINISH) {
                long costs = SystemClock.elapsedRealtime() - (long) msg.obj;
                ModLog.info(TAG, "mod manager init finish, spend: " + costs);
                // Synchronizing on the manager uses the same monitor as waitForInit, so notifyAll
                // wakes its waiters.
                synchronized (ModResourceManager.this) {
                    initialized = true;
                    ModResourceManager.this.notifyAll();
                }
                // The extract-local request goes to the end of the backlog, so it runs after every
                // earlier delayed message.
                if (ModResourceProvider.getManager().getInitStatus()) {
                    delayedMessages.add(Message.obtain(null, WHAT_RESOURCE_EXTRACT_LOCAL));
                } else {
                    ModLog.warn(TAG, "mod manager cancel extract local task");
                }
                ModReportTracker.trackLoad(costs, configStore.listKeys(null).size());
            }
            return initialized;
        }
    }

    static final int WHAT_CONFIG_UPDATE = 105;
    static final int WHAT_RESOURCE_UPDATE = 107;

    static final int WHAT_MANAGER_INIT = 103;
    static final int WHAT_MANAGER_INIT_FINISH = 101;
    static final int WHAT_MANAGER_RESET = 103;

    private static final int MAX_DELAY_MESSAGE_SIZE = 50;
    static final int WHAT_RESOURCE_EXTRACT_LOCAL = 109;

    private static final String TAG = "ModResourceManager";

    private ModResourceHandler msgHandler;

    private ModCacheAccessor configStore;
    private ModDispatcher resourceUpdater;

    private ModStorage storage;

    private Context context;

    /**
     * Counts waits over the manager's whole life and is never reset, so at most ten one-second
     * waits happen in total across all calls.
     */
    private int initWaitCount = 0;

    ModResourceManager(Context context, Looper workLooper, ModCacheAccessor configRepo, ModDispatcher updater) {
        this.context = context;
        this.configStore = configRepo;
        this.msgHandler = new ModResourceHandler(workLooper);
        this.resourceUpdater = updater;
    }

    synchronized boolean waitForInit() {
        // wait for init
        while (initWaitCount < 10 && !msgHandler.initialized) {
            Log.w(TAG, "Mod manager init is waiting: " + (++initWaitCount) + " times");
            try {
                // wait releases the monitor, which lets the handler thread enter the synchronized
                // block in handleInitMessage and notify.
                wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.w(TAG, "Mod manager init finish waiting by notifying");
            }
        }
        return msgHandler.initialized;
    }

    /**
     * Posted at the front of the queue so setup runs before any messages already queued.
     */
    void scheduleInit(Context context) {
        if (msgHandler != null) {
            msgHandler.postAtFrontOfQueue(() -> ModResourceManager.this.runInit(context));
        }
    }

    private void runInit(Context context) {
        sendInitMessage(context);
    }

    private void sendInitMessage(Context context) {
        long startTime = SystemClock.elapsedRealtime();
        // The checks short-circuit, so a later step is skipped once an earlier one fails. On
        // failure no finish message is sent, and messages stay in the backlog.
        boolean initSuccess = ModStorage.initDirs(context) &&
                configStore.init(context) &&
                resourceUpdater.isInitialized();

        if (initSuccess) {
            Message msg = Message.obtain();
            msg.obj = startTime;
            msg.what = WHAT_MANAGER_INIT_FINISH;
            // Sent at the front of the queue so it is handled before any message already waiting.
            msgHandler.sendMessageAtFrontOfQueue(msg);
        }
    }


    /**
     * Returns null for a null query or a missing entry, while errors from the config store
     * propagate as ModException. The storage helper is created on first use.
     */
    ModResource getResource(QueryRequest query) throws ModException {
        if (query == null) {
            return null;
        }
        if (storage == null) {
            storage = new ModStorage(context);
        }
        ModEntry entry = configStore.getOrThrow(ModUtils.buildUri(query.getPoolName(), query.getModName()));
        if (entry != null) {
            String poolName = entry.getPool();
            String resName = entry.getResource();
            int version = entry.getVersion();
            return new ModResource(storage.getCacheVersionDir(poolName, resName, version), poolName, resName);
        } else {
            return null;
        }
    }

    ModResourcePool getResourcePool(String poolName) {
        if (storage == null) {
            storage = new ModStorage(context);
        }
        List<ModEntry> entries = configStore.listByType(poolName);
        ModResourcePool.Entry[] resourcePoolEntries = null;
        // With no entries, the pool is built with a null entry array rather than an empty one.
        if (!entries.isEmpty()) {
            resourcePoolEntries = new ModResourcePool.Entry[entries.size()];
            for (int i = 0, entriesSize = resourcePoolEntries.length; i < entriesSize; i++) {
                ModEntry entry = entries.get(i);
                String resName = entry.getResource();
                int version = entry.getVersion();
                resourcePoolEntries[i] = new ModResourcePool.Entry(resName, storage.getCacheVersionDir(poolName, resName, version));
            }
        }
        return new ModResourcePool(poolName, resourcePoolEntries);
    }

    void sendConfigUpdateMessage(String type) {
        if (msgHandler != null) {
            Message message = Message.obtain();
            message.obj = type;
            message.what = WHAT_CONFIG_UPDATE;
            msgHandler.sendMessage(message);
        }
    }

    void sendUpdateMessage(UpdateRequest request) {
        if (msgHandler != null && request != null) {
            Message message = Message.obtain();
            message.obj = request;
            message.what = WHAT_RESOURCE_UPDATE;
            msgHandler.sendMessage(message);
        }
    }
}
