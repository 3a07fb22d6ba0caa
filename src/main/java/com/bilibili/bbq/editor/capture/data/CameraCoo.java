/*
 * Holds JSON bound by fastjson, nested as icons.camera_coo, carrying a state flag, a url and a
 * name.
 */
package com.bilibili.bbq.editor.capture.data;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CameraCoo {

    @Keep
    public static class CameraCooControl {
        @JSONField(name = "icons")
        public Icons icons;
    }

    @Keep
    public static class Icons {
        /**
         * Inner field of the outer type, so the object reads icons.camera_coo.
         */
        @JSONField(name = "camera_coo")
        public CameraCoo cameraCoo;
    }

    @JSONField(name = "state")
    public boolean state;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "name")
    public String name;
}
