/*
 * Holds user guide data parsed by fastjson: a plain list of description strings, one GuideInfoBean
 * and a list of UserDescNewBean entries.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class UserGuideBean {
    @JSONField(name = "user_desc")
    public List<String> mUserDesc;
    @JSONField(name = "guide_info")
    public GuideInfoBean guideInfo;
    @JSONField(name = "user_desc_new")
    public List<UserDescNewBean> userDescNewList;

    /**
     * Delegates to each list's and GuideInfoBean's own toString.
     */
    @Override
    public String toString() {
        return "UserGuideBean{" +
                "mUserDesc=" + mUserDesc +
                ", guideInfo=" + guideInfo +
                ", userDescNewList=" + userDescNewList +
                '}';
    }
}
