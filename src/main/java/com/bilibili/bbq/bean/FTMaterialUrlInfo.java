/*
 * Plain model for one material download URL, with a list of backup URLs and fields for size, order
 * and length.
 */
package com.bilibili.bbq.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 存储url信息的model
 */
@Keep
public class FTMaterialUrlInfo {
    public String ahead;
    public int length;
    public int order;
    public int size;
    public String url;
    public List<String> backup_url;
}
