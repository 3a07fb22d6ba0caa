/*
 * Plain int codes 0 to 7 for an upload's status, from built through uploading, paused and success
 * to three failure kinds. Unlike the annotation types beside it, these are ordinary static final
 * constants of a class.
 */
package com.bilibili.bbq.upload.videoup.model;

import androidx.annotation.Keep;

@Keep
public class TaskStatus {

    /**
     * 初始化
     */
    public static final int STATUS_BUILD = 0;

    /**
     * 上传中
     */
    public static final int STATUS_UPLOADING = 1;
    /**
     * 上传失败
     */
    public static final int STATUS_FAIL = 2;
    /**
     * 上传暂停
     */
    public static final int STATUS_PAUSE = 3;
    /**
     * 上传完成
     */
    public static final int STATUS_SUCCESS = 4;

    /**
     * 网络异常
     */
    public static final int STATUS_NET_FAIL = 5;

    /**
     * 服务器错误
     */
    public static final int STATUS_SERVER_ERROR = 6;

    /**
     * 上传出错，文件不存在
     */
    public static final int STATUS_INNER_ERROR_FILE_NOT_FOUND = 7;

}
