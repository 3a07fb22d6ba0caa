package com.bilibili.bbq.editor.material.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Template description that groups lists of filter, music, videofx, sticker and transition entries
 * under one id and title, read by fastjson.
 */
@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess", "unused"})
public class TemplateThemeBean implements Serializable {

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "title")
    public String title;

    // Each list stays null, not empty, when its key is absent, so readers must check for null
    // before iterating.
    @JSONField(name = "filter")
    public List<TemplateFilterBean> filterList = null;

    @JSONField(name = "music")
    public List<TemplateMusicBean> musicList = null;

    @JSONField(name = "videofx")
    public List<TemplateEffectBean> effectList = null;

    @JSONField(name = "sticker")
    public List<TemplateStickerBean> stickerList = null;

    @JSONField(name = "transition")
    public List<TemplateTransitionBean> transitionList = null;

    // id and title are left out of this text.
    @Override
    public String toString() {
        return "TemplateThemeBean{" +
                "filterList=" + filterList +
                ", musicList=" + musicList +
                ", effectList=" + effectList +
                ", stickerList=" + stickerList +
                ", transitionList=" + transitionList +
                '}';
    }
}
