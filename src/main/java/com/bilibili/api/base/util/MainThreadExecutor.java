/*
 * Executor that posts each command to a Handler on the main looper, so commands run later on the
 * main thread in the order they were posted, never on the caller's stack.
 */
package com.bilibili.api.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    private final Handler handler;

    MainThreadExecutor() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
