/*
 * Batches analytics events on a background handler and hands them to a service by Intent. enqueue
 * posts each named event to eventHandler, where addToBatch appends it to a ten-slot array. The
 * batch is flushed once it holds ten events, or by a timed message about one second after a flush
 * is scheduled. flush sends one event as a single extra or several as a list, and posts the start
 * to serviceHandler, which tries InfoEyesRemoteService first and falls back to
 * InfoEyesLocalService. If both starts fail, the events go to InfoEyesRecorder, again on
 * eventHandler.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.common.BackgroundExecutor;

import java.util.ArrayList;

final class EventDispatcher {
    /**
     * Static, so it is shared by every dispatcher: once any remote start fails, every later
     * delivery skips the remote service and goes straight to the local one.
     */
    private static boolean remoteUnavailable;
    private final Context context;
    private final Handler eventHandler;
    /**
     * Runs on eventHandler as the delayed flush; the count check skips it when a size-triggered
     * flush has already emptied the array.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (EventDispatcher.this.pendingCount > 0) {
                EventDispatcher.this.flush();
            }
        }
    };
    /**
     * pendingEvents and pendingCount are only touched by code running on eventHandler, so they
     * need no locking; the slots below pendingCount hold the current batch.
     */
    private final InfoEyesEvent[] pendingEvents;
    private int pendingCount;
    private final Handler serviceHandler;

    public EventDispatcher(Context context) {
        this.context = context;
        this.eventHandler = BackgroundExecutor.getHandler(1);
        this.serviceHandler = BackgroundExecutor.getHandler(0);
        this.pendingEvents = new InfoEyesEvent[10];
    }

    public void enqueue(final InfoEyesEvent event) {
        // Events without a name, or calls with no context, are dropped here; the append itself is
        // deferred to eventHandler.
        if (this.context != null && event != null && event.hasName()) {
            this.eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.this.addToBatch(event);
                }
            });
        }
    }

    private void addToBatch(InfoEyesEvent event) {
        // Guard only: reaching ten flushes below, so a full array should not be left here between
        // calls.
        if (this.pendingCount >= 10) {
            flush();
        }
        InfoEyesEvent[] infoEyesEventArr = this.pendingEvents;
        int i = this.pendingCount;
        this.pendingCount = i + 1;
        infoEyesEventArr[i] = event;
        // Example: the tenth event makes pendingCount 10 and flushes at once, while the third only
        // schedules a flush that later carries every event added before the timer fires.
        if (this.pendingCount == 10) {
            flush();
        } else {
            scheduleFlush();
        }
    }

    private void scheduleFlush() {
        // Only one delayed flush message, tagged 563, is kept queued, so later events ride on the
        // first timer instead of pushing it back.
        if (!this.eventHandler.hasMessages(563)) {
            Message msg = Message.obtain(this.eventHandler, this.flushTask);
            msg.what = 563;
            this.eventHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 1000);
        }
    }

    private void flush() {
        // A lone event goes as a single extra; the finally clears the slot and the count even if
        // starting fails, so the event is not sent again.
        if (this.pendingCount == 1) {
            try {
                final InfoEyesEvent event = this.pendingEvents[0];
                if (event != null) {
                    startSingleService(event);
                }
            } finally {
                this.pendingEvents[0] = null;
                this.pendingCount = 0;
            }
        } else {
            try {
                ArrayList<InfoEyesEvent> events = new ArrayList<>(this.pendingCount);
                // Null or nameless entries are left out, and every slot is nulled so the array
                // keeps no references after the flush.
                for (int i = 0; i < this.pendingCount; i++) {
                    InfoEyesEvent event = this.pendingEvents[i];
                    if (event != null && event.hasName()) {
                        events.add(event);
                    }
                    this.pendingEvents[i] = null;
                }
                startBatchService(events);
            } finally {
                this.pendingCount = 0;
            }
        }
    }

    private void startBatchService(final ArrayList<InfoEyesEvent> events) {
        this.serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("com.bilibili.EXTRA_INFOEYE_ARRAY_DATA", events);
                // remoteUnavailable is read and set on serviceHandler; the same Intent is reused,
                // and only its target class changes for the local attempt.
                if (!EventDispatcher.remoteUnavailable) {
                    intent.setClass(EventDispatcher.this.context, InfoEyesRemoteService.class);
                    if (EventDispatcher.this.tryStartService(intent, true)) {
                        return;
                    }
                    EventDispatcher.remoteUnavailable = true;
                }
                intent.setClass(EventDispatcher.this.context, InfoEyesLocalService.class);
                if (!EventDispatcher.this.tryStartService(intent, false)) {
                    EventDispatcher.this.saveBatch(events);
                }
            }
        });
    }

    private void startSingleService(final InfoEyesEvent event) {
        this.serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("com.bilibili.EXTRA_INFOEYE_DATA", event);
                if (!EventDispatcher.remoteUnavailable) {
                    intent.setClass(EventDispatcher.this.context, InfoEyesRemoteService.class);
                    if (EventDispatcher.this.tryStartService(intent, true)) {
                        return;
                    }
                    EventDispatcher.remoteUnavailable = true;
                }
                intent.setClass(EventDispatcher.this.context, InfoEyesLocalService.class);
                if (!EventDispatcher.this.tryStartService(intent, false)) {
                    EventDispatcher.this.saveEvent(event);
                }
            }
        });
    }

    private boolean tryStartService(Intent intent, boolean remote) {
        boolean result = false;
        try {
            // A null ComponentName and a thrown exception both count as failure; only the
            // exception is reported, with a code chosen by the remote flag.
            if (this.context.startService(intent) != null) {
                result = true;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(remote ? 3003 : 3002, null);
        }
        return result;
    }

    private void saveBatch(final ArrayList<InfoEyesEvent> events) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                InfoEyesRecorder.getInstance(EventDispatcher.this.context).record(events, true);
            }
        });
    }

    private void saveEvent(final InfoEyesEvent event) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                InfoEyesRecorder.getInstance(EventDispatcher.this.context).record(event, true);
            }
        });
    }
}
