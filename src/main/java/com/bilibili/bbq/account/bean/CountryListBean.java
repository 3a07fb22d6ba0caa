/*
 * Holds a country list parsed by fastjson, split into a common group and an others group of
 * entries.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CountryListBean {
    @JSONField(name = "common")
    public EntryBean[] common;

    @JSONField(name = "others")
    public EntryBean[] others;

    /**
     * One entry with id, countryId and cname as given in the JSON.
     */
    @Keep
    public static class EntryBean {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "country_id")
        public int countryId;
        @JSONField(name = "cname")
        public String cname;
    }
}
