/*
 * Wraps one TaskParams of string request fields; @Keep on both classes stops shrinking from
 * removing or renaming them.
 */
package com.bilibili.bbq.upload.videoup.model;

import androidx.annotation.Keep;

@Keep
public class TaskRequest {

    @Keep
    public static class TaskParams {
        public String r;
        public String appkey;
        public String profile;
        public String build;
        public String access_key;
        public String mid;
        public String mobi_app;
    }

    public TaskParams mTaskParams;
}
