/*
 * Serializable record of a storage location: its path, a mounted string and a removable flag.
 */
package com.bilibili.bbq.editor.picker.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class StorageBean implements Serializable {
    public String path;
    public String mounted;
    public boolean removable;
}
