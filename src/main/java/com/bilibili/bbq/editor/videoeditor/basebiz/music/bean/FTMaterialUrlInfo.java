/*
 * Plain holder for a material's download URL, its size, order, length and backup URLs.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FTMaterialUrlInfo {

    public String url;
    public int size;
    public String ahead;
    public int order;
    public int length;
    public List<String> backup_url;
}
