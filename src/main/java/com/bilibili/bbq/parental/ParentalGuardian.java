/*
 * Runs a repeating timer on a background HandlerThread and delivers each tick to a callback on the
 * main thread. start must come before startTimer, which sends the worker a start message. The
 * worker then repeats a tick message every 30 seconds and forwards each one to the main-thread
 * handler until stopTimer removes the pending repeat. stop ends a running timer first and then
 * quits the thread; after that, start can build a new one.
 */
package com.bilibili.bbq.parental;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import tv.danmaku.android.log.BLog;

/**
 * 未成年模式 守护者
 */

class ParentalGuardian {

    private static final String TAG = "com.bilibili.bbq.parental.a";

    /**
     * guardianThread and workerHandler are non-null only between start and stop, and the timer
     * methods check them before sending.
     */
    private HandlerThread         guardianThread;
    private Handler               workerHandler;
    private Handler               mainHandler;

    public interface GuardianCallback {
        // timer
        void onTimerStart();
        void onTick(long millisUntilFinished);
        void onTimerStop();
    }

    private volatile boolean stopRequested;

    /**
     * timerRunning is set and cleared on the calling thread and read on the main thread, where it
     * drops ticks that arrive after stopTimer.
     */
    private boolean timerRunning;
    private GuardianCallback timerCallback;

    public ParentalGuardian() {
        mainHandler = new MainThreadHandler(Looper.getMainLooper());
    }

    public boolean start() {
        if (guardianThread == null) {
            // Resetting the flags lets a guardian that was stopped earlier start again on a fresh
            // thread.
            timerRunning = false;
            stopRequested = false;
            guardianThread = new HandlerThread("parental_control_guardian", Process.THREAD_PRIORITY_DEFAULT);
            guardianThread.start();
            workerHandler = new GuardianHandler(guardianThread.getLooper());
            return true;
        } else {
            BLog.d(TAG, "Thread already running!");
            return false;
        }
    }

    public void stop() {
        if (guardianThread != null) {
            stopRequested = true;
            // Stopping the timer first queues the remove message and calls onTimerStop before the
            // looper is asked to quit.
            if (timerRunning) {
                stopTimer();
            }
            // quitSafely lets messages already due run, while quit on older releases drops all of
            // them; ticks scheduled for later are dropped either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!guardianThread.quitSafely()) {
                    BLog.d(TAG, "Failed to stop Thread, Thread not running yet");
                }
            } else {
                if (!guardianThread.quit()) {
                    BLog.d(TAG, "Failed to stop Thread, Thread not running yet");
                }
            }
        }
        guardianThread = null;
        workerHandler = null;
    }

    public void startTimer(GuardianCallback callback) {
        if (timerRunning) {
            BLog.d(TAG, "Timer already running!");
            return;
        }
        if (guardianThread == null || workerHandler == null) {
            BLog.d(TAG, "Thread not running!");
            return;
        }
        // The worker posts the first tick as soon as it handles this message, so the first onTick
        // follows soon after onTimerStart rather than 30 seconds later.
        workerHandler.obtainMessage(3).sendToTarget();
        // onTimerStart and onTimerStop run on the calling thread; a null callback simply skips
        // them.
        timerCallback = callback;
        timerRunning = true;
        if (timerCallback != null) {
            timerCallback.onTimerStart();
        }
    }

    public void stopTimer() {
        if (!timerRunning) {
            BLog.d(TAG, "Timer not running!");
            return;
        }
        if (guardianThread == null || workerHandler == null) {
            BLog.d(TAG, "Thread not running!");
            return;
        }
        workerHandler.obtainMessage(5).sendToTarget();
        timerRunning = false;
        if (timerCallback != null) {
            timerCallback.onTimerStop();
        }
    }

    public boolean isRunning() {
        return guardianThread != null;
    }

    // Message 1 on the main thread delivers a tick to the callback
    private class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Each tick passes 30000 ms, the repeat interval, as its argument.
                    if (timerRunning && timerCallback != null) {
                        timerCallback.onTick(30000L);
                    }
                } break;
            }
        }
    }

    // Worker messages: 3 starts the tick loop, 4 is a tick repeated every 30 seconds, 5 stops it
    private class GuardianHandler extends Handler {

        public GuardianHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3: {
                    sendMessage(obtainMessage(4));
                } break;
                case 5: {
                    removeMessages(4);
                } break;
                case 4: {
                    // The next tick is scheduled before this one is forwarded, so removing message
                    // 4 on stop clears the single pending repeat.
                    sendMessageDelayed(obtainMessage(4), 30000L);
                    mainHandler.obtainMessage(1).sendToTarget();
                } break;
            }
        }
    }
}
