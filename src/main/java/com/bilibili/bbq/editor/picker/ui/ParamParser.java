package com.bilibili.bbq.editor.picker.ui;

import androidx.annotation.Keep;

import java.util.List;

public class ParamParser {

    @Keep
    public static class ParamUpload {
        public int from;
        public int tid;
        public int copyright;
        public List<String> tags;
        public List<String> topics;
        public int mission_id;
        public String mission_name;
    }
}
