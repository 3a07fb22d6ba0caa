/*
 * Batches analytics events and hands them to a service through an Intent. enqueue posts each valid
 * event to the schedule handler, which holds up to 10 events in a buffer. The buffer is flushed
 * when it fills or when a one-second delayed flush fires. A flush posts delivery to the dispatch
 * handler, which tries the remote service, then the local one, and otherwise posts the events back
 * to be stored through NeuronManager.
 */
package app.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.bilibili.lib.neuron.internal.NeuronLocalService;
import com.bilibili.lib.neuron.internal.NeuronManager;
import com.bilibili.lib.neuron.internal.NeuronRemoteService;
import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.ArrayList;

import tv.danmaku.android.log.BLog;

class NeuronEventBatcher {

    private final static int MAX_ITEMS = 10;
    private final static int FLUSH_DELAY = 1000;

    private final Context context;
    private final Handler scheduleHandler;
    private final Handler dispatchHandler;
    private final boolean debug;

    /**
     * The buffer and count are touched only from tasks on scheduleHandler, including flushTask, so
     * those accesses run one at a time on that handler.
     */
    private final NeuronEvent[] pending = new NeuronEvent[MAX_ITEMS];
    private int count;
    /**
     * This flag is static, so once any instance fails to start the remote service, every instance
     * sends straight to the local service for the rest of the process.
     */
    private static boolean remoteServiceFailed;

    public NeuronEventBatcher(Context context) {
        this.context = context;
        this.scheduleHandler = BackgroundExecutor.getHandler(1);
        this.dispatchHandler = BackgroundExecutor.getHandler(0);
        debug = NeuronManager2.getInstance().getConfig().debug;
    }

    /**
     * Null context, null events and events that fail isValid are dropped here. The caller never
     * waits, since buffering happens on scheduleHandler.
     */
    public void enqueue(final NeuronEvent event) {
        if (context == null || event == null || !event.isValid()) {
            return;
        }
        scheduleHandler.post(new Runnable() {
            @Override
            public void run() {
                NeuronEventBatcher.this.add(event);
            }
        });
    }

    private void add(NeuronEvent event) {
        // Empties a full buffer before writing, so pending[count] stays in bounds.
        if (count >= MAX_ITEMS) {
            flush();
        }
        pending[count++] = event;
        // The tenth event triggers an immediate flush. Otherwise the code makes sure a delayed
        // flush is scheduled.
        if (count == MAX_ITEMS) {
            flush();
        } else {
            scheduleFlush();
        }
    }

    private void scheduleFlush() {
        // No new flush is added while one is already pending. The delay therefore runs from when
        // that earlier flush was scheduled, not from the latest event.
        if (scheduleHandler.hasMessages(2814515)) return;
        Message msg = Message.obtain(scheduleHandler, flushTask);
        msg.what = 2814515;
        scheduleHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + FLUSH_DELAY);
    }

    /**
     * Does nothing when an earlier size-triggered flush has already emptied the buffer.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                flush();
            }
        }
    };

    private void flush() {
        // A single event goes out with the single-event extra, and two or more go as a list. Both
        // paths reset count in finally, so the buffer empties even if dispatch throws.
        if (count == 1) {
            try {
                NeuronEvent event = pending[0];
                if (event != null) {
                    dispatchSingle(event);
                }
            } finally {
                pending[0] = null;
                count = 0;
            }
        } else {
            try {
                final ArrayList<NeuronEvent> events = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    final NeuronEvent event = pending[i];
                    // Events are checked again here and invalid ones are dropped from the batch.
                    // Every slot is nulled to release its reference.
                    if (event != null && event.isValid()) {
                        events.add(event);
                    }
                    pending[i] = null;
                }
                dispatchBatch(events);
            } finally {
                count = 0;
            }
        }
    }

    private void dispatchBatch(final ArrayList<NeuronEvent> events) {
        dispatchHandler.post(new Runnable() {
            @Override
            public void run() {
                if (debug) {
                    BLog.v("neuron.client", "Fire " + events.size() + " events.");
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("com.bilibili.EXTRA_NEURON_ARRAY_DATA", events);
                // After a failure, the static flag skips the remote service from then on. The same
                // intent is then pointed at the local service.
                if (!remoteServiceFailed) {
                    intent.setClass(context, NeuronRemoteService.class);
                    if (startService(intent, true)) {
                        return;
                    } else {
                        remoteServiceFailed = true;
                    }
                }
                intent.setClass(context, NeuronLocalService.class);
                if (startService(intent, false)) {
                    return;
                }
                // Both services refused, so the batch goes back to scheduleHandler to be stored by
                // NeuronManager.
                saveBatch(events);
            }
        });
    }

    private void dispatchSingle(final NeuronEvent event) {
        dispatchHandler.post(new Runnable() {
            @Override
            public void run() {
                if (debug) {
                    BLog.v("neuron.client", "Fire single event.");
                }
                Intent intent = new Intent();
                intent.putExtra("com.bilibili.EXTRA_NEURON_DATA", event);
                if (!remoteServiceFailed) {
                    intent.setClass(context, NeuronRemoteService.class);
                    if (startService(intent, true)) {
                        return;
                    } else {
                        remoteServiceFailed = true;
                    }
                }
                intent.setClass(context, NeuronLocalService.class);
                if (startService(intent, false)) {
                    return;
                }
                saveSingle(event);
            }
        });
    }

    /**
     * Success means startService returned a component. A null result or any exception counts as
     * failure, and an exception is logged as 3003 for the remote service or 3002 for the local
     * one.
     */
    private boolean startService(Intent intent, boolean remoteService) {
        try {
            ComponentName cn = context.startService(intent);
            if (cn != null) {
                return true;
            }
        } catch (Exception e) {
            int error = remoteService ? 3003 : 3002;
            NeuronManager2.getInstance().log(error, null);
        }
        return false;
    }

    private void saveBatch(final ArrayList<NeuronEvent> events) {
        scheduleHandler.post(new Runnable() {
            @Override
            public void run() {
                NeuronManager.getInstance(context).addEvents(events);
            }
        });
    }

    private void saveSingle(final NeuronEvent event) {
        scheduleHandler.post(new Runnable() {
            @Override
            public void run() {
                NeuronManager.getInstance(context).addEvent(event);
            }
        });
    }


}
