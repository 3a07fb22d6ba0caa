package com.bilibili.bbq.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Relays account events to every process of this app. The sender's own listener is called
 * directly, and other processes are reached through a broadcast.
 */
class AccountSyncBroadcaster {
    private OnSyncListener listener;

    public AccountSyncBroadcaster(Context context) {
        IntentFilter filter = new IntentFilter("com.bilibili.bbq.account.ACTION_SYNC");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // ensure it will receive the message first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // only the system and this app's own processes may deliver sync events
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // only senders holding this app's signature permission may deliver sync events
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.ACCOUNT_SYNC", null);
        }
    }

    /**
     * This is a field initialiser, which Java runs before the constructor body, so receiver is
     * already set when the constructor registers it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to -1, which never equals a real uid, so incomplete intents
            // are dropped by the uid check.
            int pid = intent.getIntExtra("com.bilibili.bbq.account.pid", -1);
            int uid = intent.getIntExtra("com.bilibili.bbq.account.uid", -1);
            int event = intent.getIntExtra("com.bilibili.bbq.account.event", -1);
            if(!(uid == android.os.Process.myUid())) { // different uid should not receive sync event
                return;
            }
            if(!(pid == android.os.Process.myPid())) { // the sending process already dispatched it directly
                dispatch(event, pid);
            }
        }
    };

    public void sendSync(Context context, int event) {
        // Zero and negative events are never sent, so a -1 from a missing extra cannot come from
        // this method.
        if(event <= 0) {
            return;
        }
        // receive first in current process
        dispatch(event, android.os.Process.myPid());
        // notify other process
        Intent intent = new Intent("com.bilibili.bbq.account.ACTION_SYNC");
        intent.putExtra("com.bilibili.bbq.account.event", event);
        intent.putExtra("com.bilibili.bbq.account.pid", android.os.Process.myPid());
        intent.putExtra("com.bilibili.bbq.account.uid", android.os.Process.myUid());
        intent.setPackage(context.getPackageName()); // restrict delivery to this app's package
        context.sendBroadcast(intent);
    }

    public void setListener(OnSyncListener listener) {
        this.listener = listener;
    }

    private void dispatch(int event, int pid) {
        // The listener is read once into a local, so a setListener(null) between the check and the
        // call cannot cause a NullPointerException. With no listener set, events are dropped.
        OnSyncListener listener = this.listener;
        if(listener != null) {
            listener.onSync(event, pid);
        }
    }

    public interface OnSyncListener {
        void onSync(int event, int pid);
    }
}
