/*
 * A user search item mapped from JSON, with highlighted name, profile details, statistics and
 * official info. seid is filled from the page response by SearchResultBean.setSeid.
 * isFollowRequesting is a local flag kept out of JSON in both directions.
 */
package com.bilibili.bbq.search.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.commons.data.OfficialInfoBean;

@Keep
public class UserResult implements SearchResult {

    public long mid;
    @JSONField(name = "uname_highlight")
    public String highLightName;
    public String face;
    @JSONField(name = "uname")
    public String name;
    @JSONField(name = "cursor_value")
    public String cursorValue;
    public boolean hasShow;

    public String seid;

    public String signature; //签名
    @JSONField(name = "user_statistics")
    public UserStatistics statistics;
    @JSONField(name = "query_id")
    public String queryId;
    @JSONField(name = "official_info")
    public OfficialInfoBean officialInfo;
    public String birthday;
    public int level;
    public int exp;
    @JSONField(serialize = false, deserialize = false)
    public boolean isFollowRequesting = false;

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public String getCursorValue() {
        return cursorValue;
    }

    @Keep
    public static class UserStatistics {
        public int fan;
        public int follow;
        public int liked;
        public int like;
        @JSONField(name = "follow_state")
        public int followState;
    }
}
