package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;

import java.util.List;

public class UserCenterBean {
    /**
     * Entries use BBQFollowPageBean.UserBean, not the SpaceUserProfileBean of the relation lists.
     */
    @JSONField(name = "list")
    public List<BBQFollowPageBean.UserBean> users;
}
