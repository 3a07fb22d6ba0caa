/*
 * Base service that takes events sent by Intent, records them through InfoEyesRecorder on a
 * background handler, and stops itself after a period with no new starts.
 */
package com.bilibili.lib.infoeyes;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.common.BackgroundExecutor;

import java.util.List;

public abstract class InfoEyesService extends Service {
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            InfoEyesService.this.stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Handler serviceThread = BackgroundExecutor.getHandler(1);
        // Each start cancels the pending stop, so the service stays alive until the timeout that
        // follows the most recent start.
        serviceThread.removeCallbacks(this.stopTask);
        if (intent != null) {
            serviceThread.post(buildIntentTask(intent));
            // The record task is posted first on the same handler, so it runs before this stop
            // fires two minutes later; a null intent, as after a restart, only schedules a
            // 30-second stop.
            serviceThread.postDelayed(this.stopTask, 120000);
        } else {
            serviceThread.postDelayed(this.stopTask, 30000L);
        }
        return START_NOT_STICKY;
    }

    private Runnable buildIntentTask(final Intent intent) {
        return new Runnable() {
            @Override
            public void run() {
                InfoEyesEvent singleEvent = (InfoEyesEvent) intent.getParcelableExtra("com.bilibili.EXTRA_INFOEYE_DATA");
                List<InfoEyesEvent> batchEventList = intent.getParcelableArrayListExtra("com.bilibili.EXTRA_INFOEYE_ARRAY_DATA");
                if (singleEvent != null) {
                    InfoEyesRecorder.getInstance(InfoEyesService.this).record(singleEvent, false);
                }
                // One intent may carry a single event, a list, or both; an empty list is skipped.
                if (batchEventList != null && !batchEventList.isEmpty()) {
                    InfoEyesRecorder.getInstance(InfoEyesService.this).record(batchEventList, false);
                }
            }
        };
    }
}
