/*
 * Keeps an in-process publish/subscribe registry: subclasses register Receiver objects against
 * action strings, and sendBroadcast matches an Intent against each registered IntentFilter and
 * queues the matches. Two maps index the same ReceiverRecord objects, one by receiver for
 * unregistering and one by action for sending. The lock on receiversByKey guards both maps and the
 * pending queue. Delivery is deferred: a message on the main looper runs dispatchPending, which
 * calls the subclass's onReceive outside the lock and skips records unregistered in the meantime,
 * so onReceive runs on the main thread whichever thread sent.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import tv.danmaku.android.log.BLog;

public abstract class BaseBroadcastManager {
    protected static String TAG = "BaseBroadcastManager";
    /**
     * One registration: the filter and receiver passed to registerReceiver plus the caller's key.
     * The same instance is shared by the receiver's list and by every action list it was added to.
     */
    protected static final class ReceiverRecord {
        final IntentFilter filter;
        final Receiver receiver;
        final String key;
        /**
         * Set only while sendBroadcast collects matches, so a record is not added twice in one
         * pass; it is reset before that pass ends.
         */
        boolean queued;
        /**
         * Set under the lock by unregisterReceiver; dispatchPending checks it so a broadcast
         * queued before unregistering is not delivered afterward.
         */
        boolean unregistered;

        ReceiverRecord(String key, IntentFilter _filter, Receiver _receiver) {
            this.key = key;
            filter = _filter;
            receiver = _receiver;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(receiver);
            builder.append(" filter=");
            builder.append(filter);
            builder.append(" key=");
            builder.append(key);
            if (unregistered) builder.append(" DEAD");
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * One sent intent together with the records that matched it at send time, waiting for dispatch
     * on the main looper.
     */
    protected static final class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        PendingBroadcast(Intent _intent, ArrayList<ReceiverRecord> _receivers) {
            intent = _intent;
            receivers = _receivers;
        }
    }

    /**
     * Marker type with no methods; what happens to an intent is decided by the subclass's
     * onReceive.
     */
    public interface Receiver {
    }

    /**
     * All records of each receiver, keyed by the Receiver object; its monitor also guards the
     * action map and the pending queue.
     */
    private final HashMap<Receiver, ArrayList<ReceiverRecord>> receiversByKey = new HashMap<>();
    /**
     * Records per action string; a record registered with actions "a" and "b" sits in both lists.
     */
    private final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction = new HashMap<>();
    private final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<>();
    /**
     * Initialized before the handler field further down, which reads it for the main looper, so
     * this declaration order matters.
     */
    private final Context appContext = ForegroundTracker.getAppContext().getApplicationContext();

    protected BaseBroadcastManager() {
    }

    protected Context getContext() {
        return appContext;
    }

    /**
     * Builds an intent for the action restricted to this app's package name; any failure while
     * reading the context is only printed, and the intent is returned without a package.
     */
    protected Intent createIntent(String action) {
        Intent intent = new Intent(action);
        try {
            Context context = getContext();
            if (context != null) {
                intent.setPackage(context.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Null or empty action strings are skipped, so a null array yields a filter with no actions,
     * whose receiver never gets a broadcast.
     */
    private IntentFilter createFilter(String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                if (!TextUtils.isEmpty(action)) {
                    intentFilter.addAction(action);
                }
            }
        }
        return intentFilter;
    }

    /**
     * Example: receiver R registered with key "k" and actions "a","b" gets one record appended to
     * R's list and to the lists for "a" and "b". Registering R again adds a second record rather
     * than replacing the first.
     */
    private void addReceiver(String key, Receiver receiver, IntentFilter filter) {
        BLog.dfmt(TAG, "registerReceiver...key=%s, receiver=%s, filter=%s", key, receiver, filter);
        synchronized (receiversByKey) {
            ReceiverRecord r = new ReceiverRecord(key, filter, receiver);
            ArrayList<ReceiverRecord> entry = receiversByKey.get(receiver);
            if (entry == null) {
                entry = new ArrayList<>(1);
                receiversByKey.put(receiver, entry);
            }
            entry.add(r);
            int numActions = filter.countActions();
            for (int i = 0; i < numActions; i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = receiversByAction.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    receiversByAction.put(action, entries);
                }
                entries.add(r);
            }
        }
    }

    protected void registerReceiver(String key, Receiver receiver, String... actions) {
        IntentFilter filter = createFilter(actions);
        addReceiver(key, receiver, filter);
    }

    /**
     * Removes the receiver's whole list and marks each record dead. It then removes, from every
     * action list, any record whose receiver is this same object (compared by identity) and drops
     * action lists that become empty. An unknown receiver does nothing.
     */
    public void unregisterReceiver(Receiver receiver) {
        BLog.dfmt(TAG, "unregisterReceiver...receiver=%s", receiver);
        synchronized (receiversByKey) {
            ArrayList<ReceiverRecord> receivers = receiversByKey.remove(receiver);
            if (receivers != null) {
                for (int i = receivers.size() - 1; i >= 0; i--) {
                    ReceiverRecord r = receivers.get(i);
                    r.unregistered = true;
                    for (int j = 0; j < r.filter.countActions(); j++) {
                        String act = r.filter.getAction(j);
                        ArrayList<ReceiverRecord> entries = receiversByAction.get(act);
                        if (entries != null) {
                            for (int k = entries.size() - 1; k >= 0; k--) {
                                ReceiverRecord entry = entries.get(k);
                                if (entry.receiver == receiver) {
                                    entry.unregistered = true;
                                    entries.remove(k);
                                }
                            }
                            if (entries.size() <= 0) {
                                receiversByAction.remove(act);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty key does nothing. Matching receivers are collected first and unregistered
     * afterward, because unregistering inside the loop would change the map while its entry set is
     * being iterated. Java monitors are reentrant, so unregisterReceiver can take the same lock
     * again. A receiver with any record under this key loses all its records, including ones under
     * other keys.
     */
    public void unregisterByKey(String key) {
        BLog.dfmt(TAG, "unregisterReceiver...key=%s", key);
        synchronized (receiversByKey) {
            if (!TextUtils.isEmpty(key)) {
                // iterate through the receivers map to find matches (0 or more) to the key and record them in tmp
                ArrayList<Receiver> tmp = new ArrayList<>();
                for (Map.Entry<Receiver, ArrayList<ReceiverRecord>> e : receiversByKey.entrySet()) {
                    ArrayList<ReceiverRecord> receivers = e.getValue();
                    if (receivers != null) {
                        for (ReceiverRecord r : receivers) {
                            if (r != null && !TextUtils.isEmpty(r.key) && r.key.equals(key)) {
                                tmp.add(r.receiver);
                            }
                        }
                    }
                }
                for (Receiver r : tmp) {
                    // We unregister all matching receivers by calling the already-provided method.
                    unregisterReceiver(r);
                }
            }
        }
    }

    /**
     * Returns true only when at least one record matched; a null context, or an action with no
     * registered records, returns false and queues nothing. Matching happens now on the caller's
     * thread; delivery happens later on the main looper.
     */
    protected boolean sendBroadcast(Intent intent) {
        BLog.dfmt(TAG, "sendBroadcast...intent=%s", intent);
        synchronized (receiversByKey) {
            boolean result = false;
            Context context = getContext();
            if (context != null) {
                final String action = intent.getAction();
                final String type = intent.resolveTypeIfNeeded(context.getContentResolver());
                final Uri data = intent.getData();
                final String scheme = intent.getScheme();
                final Set<String> categories = intent.getCategories();
                // FLAG_DEBUG_LOG_RESOLUTION on the intent turns on verbose logging of each
                // matching step below.
                final boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
                if (debug) Log.v(TAG, "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
                ArrayList<ReceiverRecord> entries = receiversByAction.get(intent.getAction());
                if (entries != null) {
                    if (debug) Log.v(TAG, "Action list: " + entries);
                    ArrayList<ReceiverRecord> receivers = null;
                    for (int i = 0; i < entries.size(); i++) {
                        ReceiverRecord receiver = entries.get(i);
                        if (debug) Log.v(TAG, "Matching against filter " + receiver.filter);
                        if (receiver.queued) {
                            if (debug) Log.v(TAG, "  Filter's target already added");
                            continue;
                        }
                        // IntentFilter.match returns a non-negative match category on success and
                        // one of the negative NO_MATCH_* codes on failure.
                        int match = receiver.filter.match(action, type, scheme, data, categories, "InteractiveManager");
                        if (match >= 0) {
                            if (debug) Log.v(TAG, "  Filter matched!  match=0x" + Integer.toHexString(match));
                            if (receivers == null) {
                                receivers = new ArrayList<>();
                            }
                            receivers.add(receiver);
                            receiver.queued = true;
                        } else {
                            if (debug) {
                                String reason;
                                switch (match) {
                                case IntentFilter.NO_MATCH_ACTION:
                                    reason = "action";
                                    break;
                                case IntentFilter.NO_MATCH_CATEGORY:
                                    reason = "category";
                                    break;
                                case IntentFilter.NO_MATCH_DATA:
                                    reason = "data";
                                    break;
                                case IntentFilter.NO_MATCH_TYPE:
                                    reason = "type";
                                    break;
                                default:
                                    reason = "unknown reason";
                                    break;
                                }
                                Log.v(TAG, "  Filter did not match: " + reason);
                            }
                        }
                    }
                    if (receivers != null) {
                        // reset the queued marks before handing the receivers over
                        for (int i = 0; i < receivers.size(); i++) {
                            receivers.get(i).queued = false;
                        }
                        pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
                        // One queued message drains the whole queue, so a new one is posted only
                        // if none is waiting. Several sends made before the main thread runs are
                        // delivered in one dispatch, in send order.
                        if (!handler.hasMessages(MSG_BROADCAST)) {
                            handler.sendEmptyMessage(MSG_BROADCAST);
                        }
                        result = true;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Message code the handler recognizes for draining the pending queue; other codes go to the
     * default handling.
     */
    private static final int MSG_BROADCAST = 140081;

    /**
     * Called on the main looper once per live matching record, so a receiver registered twice for
     * the same action gets the intent twice.
     */
    protected abstract void onReceive(Receiver receiver, Intent intent);

    /**
     * Bound to the application's main looper, so handleMessage, and with it dispatchPending, runs
     * on the main thread.
     */
    private final Handler handler = new Handler(appContext.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BROADCAST: {
                    dispatchPending();
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Snapshots and clears the queue under the lock, then delivers with the lock released, so
     * onReceive may register, unregister or send without blocking. Broadcasts sent during delivery
     * are picked up by the next loop iteration, which stops only when the queue is empty.
     */
    private void dispatchPending() {
        while (true) {
            PendingBroadcast[] pendings;
            synchronized (receiversByKey) {
                final int size = pendingBroadcasts.size();
                if (size <= 0) {
                    break;
                }
                pendings = new PendingBroadcast[size];
                pendingBroadcasts.toArray(pendings);
                pendingBroadcasts.clear();
            }
            for (int i = 0; i < pendings.length; i++) {
                PendingBroadcast p = pendings[i];
                final int N = p.receivers.size();
                for (int j = 0; j < N; j++) {
                    ReceiverRecord r = p.receivers.get(j);
                    // Checked again here because the receiver may have been unregistered after the
                    // broadcast was queued, even by an earlier onReceive in this same loop.
                    if (!r.unregistered) {
                        onReceive(r.receiver, p.intent);
                    }
                }
            }
        }
    }
}
