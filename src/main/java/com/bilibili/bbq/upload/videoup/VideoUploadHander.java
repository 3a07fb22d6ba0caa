/*
 * Turns numbered upload messages into recorded state and calls on registered upload listeners, and
 * measures transfer speed while an upload runs. Messages 9 and 8 start a one-second
 * java.util.Timer; each tick posts to tickHandler, which averages the bytes sent over the counted
 * seconds and dispatches a TaskSpeed, or reports a network failure when offline. Progress messages
 * feed remainBytes, which together with setTotalBytes drives that average. Completion, pause,
 * cancel and each error message stop the timer, and dispatch maps each status to one listener
 * callback and its error type.
 */
package com.bilibili.bbq.upload.videoup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.common.AppLog;
import app.common.NetworkMonitor;
import app.common.SpeedFormatter;

import com.bilibili.bbq.upload.videoup.model.TaskRemainByte;
import com.bilibili.bbq.upload.videoup.model.TaskSpeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoUploadHander extends Handler {
    /**
     * Created lazily by the first addListener; null and empty both mean nobody is notified, and
     * dispatch checks for this before calling anyone.
     */
    private volatile List<UploadListener> listeners;

    private final Context context;

    private final String tag = "VideoUploadHander";

    private long totalBytes;//总大小

    /**
     * Written from progress messages; the speed average uses totalBytes minus this value as the
     * bytes already sent.
     */
    private volatile long remainBytes;//剩余大小

    private volatile long speed;//单位时间内传多少字节 每秒

    private volatile long lastBytes;//上一秒的剩余大小

    /**
     * Both the timer and its task are non-null only between startTimer and stopTimer.
     */
    private Timer timer;

    private TimerTask timerTask;

    /**
     * Incremented on the timer thread after each tick is posted and never reset by startTimer, so
     * after a pause and resume the average covers every counted second.
     */
    private int elapsedSeconds;//累计秒数

    /**
     * Selects the listener callback that dispatch makes; fail, netfai, server_error and file_error
     * all become onFailure, with types 3, 1, 2 and 4.
     */
    enum Status {
        progress, fail, success, speed, netfai, pause, server_error, file_error, task_step
    }

    public volatile boolean paused = false;//是否暂停


    /**
     * Starts at 0; set to 1 on start, resume or progress, 2 on message 11, 3 on pause, 4 on
     * completion, 5 on network loss, 6 on a server error, and 7 when the file is missing.
     */
    public volatile int state = 0;//状态

    /**
     * Last arg1 value from message 5, stored even while paused or with no listeners.
     */
    public volatile int progress = 0;//进度


    public VideoUploadHander(Context context) {
        this.context = context;
    }

    /**
     * Also resets remainBytes to the total, so the speed average starts from zero bytes sent; call
     * it before the timer starts.
     */
    public void setTotalBytes(long bytes) {
        totalBytes = bytes;
        remainBytes = totalBytes;
    }

    /**
     * 添加监听
     */
    public void addListener(UploadListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 取消监听
     */
    public void removeListener(UploadListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 分发事件
     */
    public void dispatch(Status status, final Object param, final int which) {
        // Listeners are called in list order; progress params are parsed back from their string
        // form, so "42" becomes onProgress(42), and a non-numeric value would make the parse
        // throw.
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            UploadListener listener = listeners.get(i);
            switch (status) {
                case progress:
                    listener.onProgress(Integer.valueOf(String.valueOf(param)));
                    break;
                case fail:
                    listener.onFailure(3, String.valueOf(param));
                    break;
                case success:
                    listener.onSuccess(String.valueOf(param));
                    break;
                case speed:
                    listener.onSpeed((TaskSpeed) param);
                    break;
                case netfai:
                    listener.onFailure(1, "网络错误，上传中断");
                    break;
                case pause:
                    listener.onPause();
                    break;
                case server_error:
                    listener.onFailure(2, String.valueOf(param));
                    break;
                case file_error:
                    listener.onFailure(4, String.valueOf(param));
                    break;
            }

        }
    }

    /**
     * Runs each tick on the looper of the thread that constructs this object, because the
     * no-argument Handler constructor binds there; the Timer thread only posts to it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (NetworkMonitor.getInstance().isConnected()) {
                // Skips ticks before any second has been counted, which also keeps the division
                // below from dividing by zero.
                if (elapsedSeconds == 0) {
                    return;
                }
                // Average since the start, not per second: with totalBytes 10,000,000, remainBytes
                // 4,000,000 and elapsedSeconds 20, speed is 6,000,000 / 20 = 300,000 bytes per
                // second.
                speed = (totalBytes - remainBytes) / elapsedSeconds;
                if (!paused && listeners != null && listeners.size() != 0) {
                    TaskSpeed taskSpeed = new TaskSpeed(remainBytes, totalBytes,
                            SpeedFormatter.formatBytesPerSecond(speed), SpeedFormatter.formatSpeed(remainBytes, speed));
                    dispatch(Status.speed, taskSpeed, 0);
                }
                lastBytes = remainBytes;
            } else {
                // Losing the network during a tick takes the same steps as message 12: state 5,
                // timer stopped, a toast, and an onFailure of type 1.
                state = 5;
                stopTimer();
                Toast.makeText(context, "网络连接异常，请检查网络", Toast.LENGTH_SHORT).show();
                AppLog.logError(tag, "----UPLOAD_MSG_NET_ERROR----");
                if (listeners == null || listeners.size() == 0) {
                    return;
                }
                dispatch(Status.netfai, String.valueOf(msg.obj), 0);
            }

        }
    };


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Start clears the pause flag so that progress and speed events flow again, then
            // begins timing.
            case 9:
                paused = false;
                state = 1;
                AppLog.logError(tag, "----UPLOAD_MSG_TASK_START----");
                startTimer();
                break;
            // Messages 1 to 4 pass msg.obj to dispatch as task_step, with the step number as
            // which.
            case 1:
                AppLog.logError(tag, "----UPLOAD_MSG_TASKONE_COMPLETE----");
                dispatch(Status.task_step, msg.obj, 1);
                break;
            case 2:
                AppLog.logError(tag, "----UPLOAD_MSG_TASKTWO_COMPLETE----");
                dispatch(Status.task_step, msg.obj, 2);
                break;
            case 3:
                AppLog.logError(tag, "----UPLOAD_MSG_TASKTHREE_COMPLETE----");
                dispatch(Status.task_step, msg.obj, 3);
                break;
            case 4:
                AppLog.logError(tag, "----UPLOAD_MSG_TASKFOUR_COMPLETE----");
                dispatch(Status.task_step, msg.obj, 4);
                break;
            case 5:
                // arg1 carries the progress value and obj an optional TaskRemainByte; the value is
                // stored before the listener check, but remainBytes is taken only after it.
                int progess = msg.arg1;
                progress=progess;
                state = 1;
                AppLog.logError(tag, "----progess----" + progess + "----");
                if (listeners == null || listeners.size() == 0)
                    return;
                TaskRemainByte taskRemainByte = (TaskRemainByte) msg.obj;
                // Progress events are held back while paused, though remainBytes still updates.
                if (!paused) {
                    state = 1;
                    dispatch(Status.progress, progess + "", 0);
                }
                if (taskRemainByte != null) {
                    remainBytes = taskRemainByte.remainBytes;
                    AppLog.logError(tag, "----mRemainBytes----" + remainBytes);
                }
                break;
            // Timing stops before success is reported, so no speed tick follows it; a null obj
            // reaches listeners as the string "null" through String.valueOf.
            case 6:
                state = 4;
                AppLog.logError(tag, "----UPLOAD_MSG_TASK_COMPLETE----");
                stopTimer();
                if (listeners == null || listeners.size() == 0)
                    return;
                if (msg.obj != null) {
                    dispatch(Status.success, String.valueOf(msg.obj), 0);
                } else {
                    dispatch(Status.success, null, 0);
                }
                break;
            // The pause flag is set before the timer stops, so a tick that is already posted
            // dispatches no speed.
            case 7:
                AppLog.logError(tag, "----UPLOAD_MSG_TASK_PAUSE----");
                paused = true;
                state = 3;
                stopTimer();
                if (listeners == null || listeners.size() == 0)
                    return;
                // 暂停回调
                dispatch(Status.pause, null, 0);
                break;
            // Resume does the same as message 9.
            case 8:
                paused = false;
                state = 1;
                AppLog.logError(tag, "----UPLOAD_MSG_TASK_RESUME----");
                startTimer();
                break;
            // Cancel leaves state and paused unchanged and sends a zeroed TaskSpeed with "-" texts
            // so that speed displays clear.
            case 10:
                AppLog.logError(tag, "----UPLOAD_MSG_TASK_CANCLE----");
                stopTimer();
                if (listeners == null || listeners.size() == 0)
                    return;
                TaskSpeed taskSpeed = new TaskSpeed(0, 0, "-", "-");
                dispatch(Status.speed, taskSpeed, 0);

                break;
            // Messages 11 to 14 each stop timing, set their own state and report one failure type;
            // 12, 13 and 14 also show a toast.
            case 11:
                state = 2;
                stopTimer();
                AppLog.logError(tag, "----UPLOAD_MSG_TASK_ERROR----" + msg.obj);
                if (listeners == null || listeners.size() == 0)
                    return;
                dispatch(Status.fail, String.valueOf(msg.obj), 0);
                break;
            case 12:
                state = 5;
                stopTimer();
                Toast.makeText(context, "网络连接异常，请检查网络", Toast.LENGTH_SHORT).show();
                AppLog.logError(tag, "----UPLOAD_MSG_NET_ERROR----");
                if (listeners == null || listeners.size() == 0)
                    return;
                dispatch(Status.netfai, String.valueOf(msg.obj), 0);
                break;
            case 13:
                state = 6;
                stopTimer();
                Toast.makeText(context, "上传失败，服务器错误", Toast.LENGTH_SHORT).show();
                AppLog.logError(tag, "----UPLOAD_MSG_SERVER_ERROR----" + listeners);
                if (listeners == null || listeners.size() == 0)
                    return;
                AppLog.logError(tag, "----UPLOAD_MSG_SERVER_ERROR----size--- " + msg.obj);
                dispatch(Status.server_error, String.valueOf(msg.obj), 0);
                break;
            case 14:
                state = 7;
                stopTimer();
                Toast.makeText(context, "上传失败，视频文件不存在", Toast.LENGTH_SHORT).show();
                AppLog.logError(tag, "----UPLOAD_MSG_INNER_ERROR_FILE_NOT_FOUND----" + listeners);
                if (listeners == null || listeners.size() == 0)
                    return;
                dispatch(Status.file_error, String.valueOf(msg.obj), 0);
                break;
        }
    }


    /**
     * Stops any running timer first, so repeated starts never leave two timers posting ticks; the
     * first tick comes one second after the start, then one each second.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tickHandler.sendEmptyMessage(1);
                ++elapsedSeconds;
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Does nothing when no timer exists; nulls both fields so that startTimer builds a fresh
     * Timer, since a cancelled Timer accepts no new tasks.
     */
    private void stopTimer() {
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }


}
