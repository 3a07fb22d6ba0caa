/*
 * Bound by fastjson from a config object whose camera_cfg holds four integer bounds read by key,
 * alongside module_show flags.
 */
package com.bilibili.bbq.editor.capture.data;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CaptureControl {

    @Keep
    public static class ConfigData {
        @JSONField(name = "camera_cfg")
        public CaptureControl camera_cfg;

        @JSONField(name = "module_show")
        public ModuleShow moduleShow;
    }

    /**
     * An absent key leaves the int at its Java default 0.
     */
    @JSONField(name = "videoup_min_sec")
    public int videoup_min_sec;

    @JSONField(name = "coo_min_sec")
    public int coo_min_sec;

    @JSONField(name = "videoup_max_sec")
    public int videoup_max_sec;

    @JSONField(name = "coo_max_sec")
    public int coo_max_sec;

}
