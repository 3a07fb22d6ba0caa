/*
 * Plain fastjson model for one effect: id, name, cover and download URLs, an Android flag, hot
 * degree, resource type, rank and music. Several Java names differ from their JSON keys (cover to
 * coverUrl, download_url to downUrl, able_for_android to matchVer), so the annotations, not the
 * field names, fix the JSON format. Unlike the other beans in this package, it has no Parcel
 * support.
 */
package com.bilibili.bbq.editor.material.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.videoeditor.common.bean.MusicBean;

@Keep
public class EffectDetailInfo {

    /**
     * effect id
     */
    @JSONField(name = "id")
    public long id;

    /**
     * effect name
     */
    @JSONField(name = "name")
    public String name;

    /**
     * cover url
     */
    @JSONField(name = "cover")
    public String coverUrl;

    /**
     * effect download url
     */
    @JSONField(name = "download_url")
    public String downUrl;

    /**
     * able_for_android
     */
    @JSONField(name = "able_for_android")
    public boolean matchVer;

    /**
     * hot degree
     */
    @JSONField(name = "hot_degree")
    public long hotDegree;


    /**
     * res type
     */
    @JSONField(name = "rtype")
    public int rtype;

    /**
     * rank
     */
    @JSONField(name = "rank")
    public int rank;

    /**
     * music
     */
    @JSONField(name = "music")
    public MusicBean music;

    @Override
    public String toString() {
        // music is left out of the string form.
        return "EffectDetailInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", matchVer=" + matchVer +
                ", hotDegree=" + hotDegree +
                ", rtype=" + rtype +
                ", rank=" + rank +
                '}';
    }

    public EffectDetailInfo() {
    }
}
