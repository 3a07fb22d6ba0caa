package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserRelationListBean {
    @JSONField(name = "has_more")
    public boolean hasMore;

    /**
     * Each entry is a full SpaceUserProfileBean with its own follow_state and counts.
     */
    @JSONField(name = "list")
    public List<SpaceUserProfileBean> users;
}
