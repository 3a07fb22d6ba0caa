/*
 * Error category codes 1 to 4 with source-only retention, used to mark int values naming network,
 * server, internal and missing-file failures.
 */
package com.bilibili.bbq.upload.videoup.model;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface TaskError {
    /**
     * 网络异常
     */
    int UPLOAD_ERROR_NET = 1;

    /**
     * 上传出错
     */
    int UPLOAD_ERROR_SERVER = 2;

    int UPLOAD_ERROR_INNER = 3;

    /**
     * 视频文件不存在
     */
    int UPLOAD_ERROR_INNER_FILE_ERROR = 4;
}
