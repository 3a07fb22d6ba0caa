package app.common;

import android.os.Handler;
import android.os.Message;

import com.bilibili.bbq.upload.videoup.model.TaskMessage;
import com.bilibili.bbq.upload.videoup.model.TaskRemainByte;

/**
 * Posts upload steps to the upload handler (VideoUploadHander): a TaskMessage code with an optional
 * text, or a progress message (code 5) with the percent in arg1 and the bytes left as a
 * TaskRemainByte.
 */
public final class UploadProgress {

    private UploadProgress() {
    }

    public static void send(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void send(Handler handler, int what, String text) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, text));
        }
    }

    public static void send(Handler handler, int percent, long remainBytes) {
        if (handler != null) {
            TaskRemainByte remain = new TaskRemainByte();
            remain.remainBytes = remainBytes;
            Message msg = Message.obtain(handler, TaskMessage.UPLOAD_MSG_TASK_PROGRESS, remain);
            msg.arg1 = percent;
            handler.sendMessage(msg);
        }
    }

    public static void sendTextMessage(Handler handler, int what, String text) {
        send(handler, what, text);
    }

    public static void sendValueMessage(Handler handler, int percent, long remainBytes) {
        send(handler, percent, remainBytes);
    }
}
