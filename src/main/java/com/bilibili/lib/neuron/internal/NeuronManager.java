/*
 * Runs a self-rescheduling poll on a background handler that, while the network is up, takes one
 * batch of forced events and one batch of normal events from storage and passes them to the
 * sender. The sender reports back through onResult, which settles the events in storage, tells the
 * traffic policy whether the failure is retryable, and records the bytes sent. addEvents hands new
 * events to the producer before they reach storage. One shared instance exists, and polling starts
 * as soon as it is built.
 */
package com.bilibili.lib.neuron.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.common.BackgroundExecutor;
import app.common.EventSender;
import app.common.NetworkUtils;
import app.common.NeuronEventProducer;
import app.common.NeuronManager2;
import app.common.PostCallback;
import app.common.PostResult;
import app.common.TrafficPolicy;
import app.common.TrafficStatistics;

import com.bilibili.lib.neuron.internal.storage.DefaultEventStorage;
import com.bilibili.lib.neuron.internal.storage.EventStorage;
import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class NeuronManager implements PostCallback {
    private static NeuronManager instance;
    private final NeuronEventProducer tracker;
    private final EventStorage storage;
    private final EventSender reporter;
    private final Handler handler;
    private final TrafficStatistics reportSender;
    private final TrafficPolicy pollPolicy;
    private final boolean debugEnabled = NeuronManager2.getInstance().getConfig().verbose;
    /**
     * Consuming first and re-arming afterwards keeps the loop going, with one queued poll message
     * at a time.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if(debugEnabled){
                BLog.d("neuron.handler", "Polling to consume neuron events.");
            }
            consumeEvents();
            schedulePoll();
        }
    };

    public static NeuronManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NeuronManager.class) {
                if (instance == null) {
                    instance = new NeuronManager(context);
                }
            }
        }
        return instance;
    }

    NeuronManager(Context context) {
        tracker = new NeuronEventProducer();
        storage = new DefaultEventStorage();
        reporter = new EventSender(this);
        handler = BackgroundExecutor.getHandler(1);
        reportSender = TrafficStatistics.getInstance();
        pollPolicy = new TrafficPolicy();
        schedulePoll();
    }

    private void schedulePoll() {
        // A pending message with what 1 means a poll is already queued, and returning here keeps a
        // second loop from starting. While pollTask runs, its own message has already left the
        // queue, so its reschedule passes this check.
        if (handler.hasMessages(1)) {
            return;
        }
        Message msg = Message.obtain(handler, pollTask);
        msg.what = 1;
        handler.sendMessageDelayed(msg, pollPolicy.getCurrentInterval());
    }


    public void addEvent(NeuronEvent event) {
        List<NeuronEvent> list = new ArrayList<>();
        list.add(event);
        addEvents(list);
    }

    public void addEvents(List<NeuronEvent> events) {
        tracker.produce(events);
        storage.addEvents(events);
    }

    private void consumeEvents() {
        if(NetworkUtils.isNetworkAvailable()){
            // Each flag gets its own batch, so one poll can send up to twice the batch size.
            // Queried events stay in storage until onResult settles them.
            int batch = pollPolicy.getBatchSize();
            reporter.send(true, storage.queryEvents(true, batch));
            reporter.send(false, storage.queryEvents(false, batch));
        }
    }

    @Override
    public void onResult(PostResult result) {
        storage.finishEvents(result.getEvents(), result.isSuccess());
        pollPolicy.onCongestion(result.isRetryable());
        reportSender.update(result.getBytes(), result.isSuccess());
    }

}
