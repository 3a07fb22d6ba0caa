/*
 * Background service that takes events from start intents and forwards them to the shared
 * NeuronManager on a background handler, then stops itself after an idle delay. Every start
 * cancels the pending stop and schedules a new one, so the service stays alive while intents keep
 * arriving.
 */
package com.bilibili.lib.neuron.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.common.BackgroundExecutor;
import app.common.NeuronManager2;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.List;

import tv.danmaku.android.log.BLog;

abstract public class NeuronService extends Service {
    private final boolean debugEnabled = NeuronManager2.getInstance().getConfig().verbose;
    private Runnable stopSelfTask = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Handler handler = BackgroundExecutor.getHandler(1);
        // This resets the idle timer: starts with intents at 0 s and at 60 s stop the service at
        // 180 s, not at 120 s.
        handler.removeCallbacks(stopSelfTask);
        if (intent != null) {
            handler.post(createEventTask(intent));
            handler.postDelayed(stopSelfTask, 120 * 1000);
        } else {
            handler.postDelayed(stopSelfTask, 30 * 1000);
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed while
        // no intents are pending.
        return START_NOT_STICKY;
    }

    private Runnable createEventTask(final Intent intent) {
        return new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Both extras are read. An intent can carry a single event, a list, or both, and
                // each one that is present is added.
                NeuronEvent event = intent.getParcelableExtra("com.bilibili.EXTRA_NEURON_DATA");
                List<NeuronEvent> events = intent.getParcelableArrayListExtra("com.bilibili.EXTRA_NEURON_ARRAY_DATA");
                if (event != null) {
                    if(debugEnabled){
                        BLog.v("neuron.service","Incoming single event.");
                    }
                    NeuronManager.getInstance(NeuronService.this).addEvent(event);
                }
                if (events != null && !events.isEmpty()) {
                    if(debugEnabled){
                        BLog.v("neuron.service", "Incoming " + events.size() + " events.");
                    }
                    NeuronManager.getInstance(NeuronService.this).addEvents(events);
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
