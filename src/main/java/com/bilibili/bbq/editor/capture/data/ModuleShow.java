/*
 * Four module flags, filled by fastjson from module_show in CaptureControl.ConfigData.
 */
package com.bilibili.bbq.editor.capture.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ModuleShow implements Serializable {
    public boolean audio_record;
    public boolean subtitle;
    public boolean cooperate;
    public boolean filter;
}
