/*
 * Accepts events from anywhere in the app through one lazily created instance and hands each one
 * to an EventDispatcher bound to the application. Each event is a TaskEvent. Its JSON form is
 * built only when toJson is called, and it crosses process boundaries as a Parcelable of three
 * values.
 */
package com.bilibili.lib.infoeyes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.AppHolder;

/**
 * The public entry of infoeyes reporting: one event is a task id and its fields; the dispatcher
 * batches events to the reporting service, which stores and posts them (InfoEyesRecorder).
 */
public final class InfoEyesReporter {
    private static volatile InfoEyesReporter instance;
    private final EventDispatcher dispatcher;

    private InfoEyesReporter() {
        this.dispatcher = new EventDispatcher(AppHolder.getApplication());
    }

    /**
     * Double-checked locking on a volatile field, so the dispatcher is created once, on first use;
     * AppHolder must already hold the application by then.
     */
    public static InfoEyesReporter getInstance() {
        if (instance == null) {
            synchronized (InfoEyesReporter.class) {
                if (instance == null) {
                    instance = new InfoEyesReporter();
                }
            }
        }
        return instance;
    }

    public void report(boolean force, String taskId, String... fields) {
        // A null or empty task id drops the event silently.
        if (!TextUtils.isEmpty(taskId)) {
            // Fields are joined with '|': report(false, "t1", "a", "b") queues the payload "a|b",
            // and passing no fields gives an empty payload.
            dispatcher.enqueue(new TaskEvent(force, taskId, TextUtils.join("|", fields)));
        }
    }

    /** An event of one task: its id is the name, its fields joined by '|' the payload. */
    static final class TaskEvent extends InfoEyesEvent {
        TaskEvent(boolean force, String taskId, String payload) {
            super(0, force, "infoeyes", taskId, payload);
        }

        @Override
        public String toJson() {
            // The true argument asks fastjson for an ordered object, so keys come out in the order
            // they are put.
            JSONObject json = new JSONObject(true);
            json.put("task", name);
            json.put("force", force);
            // The time is taken when toJson runs, not when report was called.
            json.put("time", System.currentTimeMillis());
            json.put("fields", payload);
            return json.toJSONString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as force, name, payload; createFromParcel reads them in the same order, so
            // the two must change together.
            dest.writeInt(force ? 1 : 0);
            dest.writeString(name);
            dest.writeString(payload);
        }

        public static final Parcelable.Creator<TaskEvent> CREATOR = new Parcelable.Creator<TaskEvent>() {
            @Override
            public TaskEvent createFromParcel(Parcel in) {
                return new TaskEvent(in.readInt() == 1, in.readString(), in.readString());
            }

            @Override
            public TaskEvent[] newArray(int size) {
                return new TaskEvent[size];
            }
        };
    }
}
