/*
 * Integer codes 1 to 14 for messages posted to the upload handler: completion of each of four
 * steps, overall progress, start, pause, resume, cancel, completion, and error kinds. Source
 * retention means the annotation leaves nothing at runtime; the constants are inlined where used,
 * as when VideoUploader sends TASK_START, NET_ERROR and INNER_ERROR_FILE_NOT_FOUND.
 */
package com.bilibili.bbq.upload.videoup.model;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface TaskMessage {
    /**
     * 任务一完成进度
     */
    int UPLOAD_MSG_TASKONE_COMPLETE = 1;
    /**
     * 任务二完成进度
     */
    int UPLOAD_MSG_TASKTWO_COMPLETE = 2;
    /**
     * 任务三完成进度
     */
    int UPLOAD_MSG_TASKTHREE_COMPLETE = 3;
    /**
     * 任务四完成
     */
    int UPLOAD_MSG_TASKFOUR_COMPLETE = 4;
    /**
     * 上传总进度
     */
    int UPLOAD_MSG_TASK_PROGRESS = 5;
    /**
     * 上传完成
     */
    int UPLOAD_MSG_TASK_COMPLETE = 6;

    /**
     * 上传暂停
     */
    int UPLOAD_MSG_TASK_PAUSE = 7;

    /**
     * 上传恢复
     */
    int UPLOAD_MSG_TASK_RESUME = 8;

    /**
     * 上传开始
     */
    int UPLOAD_MSG_TASK_START = 9;

    /**
     * 上传取消
     */
    int UPLOAD_MSG_TASK_CANCLE = 10;

    /**
     * 上传出错
     */
    int UPLOAD_MSG_TASK_ERROR = 11;

    /**
     * 网络异常
     */
    int UPLOAD_MSG_NET_ERROR = 12;

    /**
     * 服务器出错
     */
    int UPLOAD_MSG_SERVER_ERROR = 13;

    /**
     * 视频文件不存在
     */
    int UPLOAD_MSG_INNER_ERROR_FILE_NOT_FOUND = 14;
}
