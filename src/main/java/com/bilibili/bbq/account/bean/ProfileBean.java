/*
 * Holds a user's profile as parsed by fastjson, including nested official info, dress, user guide
 * and a list of activities. toString prints every field, calling each nested object's own
 * toString, and copy builds a new bean whose nested objects are shared with the source.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.commons.data.OfficialInfoBean;

import java.util.List;

@Keep
public class ProfileBean {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "uname")
    public String uname;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "birthday")
    public String birthday;
    @JSONField(name = "sex")
    public int sex;
    @JSONField(name = "region")
    public int region;
    @JSONField(name = "region_name")
    public String regionName;
    @JSONField(name = "exp")
    public int exp;
    @JSONField(name = "level")
    public int level;
    @JSONField(name = "signature")
    public String signature;
    //用户类型
    @JSONField(name = "user_type")
    public int userType;
    //资料完整状态
    @JSONField(name = "complete_degree")
    public int integrityStatus;
    //完整度
    @JSONField(name = "complete_percentage")
    public float mCompletePercentage;

    /**
     * Stored as an int from the JSON key teens_enable, not as a boolean.
     */
    @JSONField(name = "teens_enable")
    public int teensEnable;

    @JSONField(name = "official_info")
    public OfficialInfoBean officialInfo;

    @JSONField(name = "face_updated")
    public boolean faceUpdated;

    @JSONField(name = "uname_updated")
    public boolean unameUpdated;

    @JSONField(name = "trans_total")
    public int transTotal;

    @JSONField(name = "dress")
    public DressBean dress;

    @JSONField(name = "user_guide")
    public UserGuideBean userGuide;
    @JSONField(name = "activities")
    public List<ActivityBean> activities;

    /**
     * Lists all twenty-one fields; a null nested bean or list prints as null.
     */
    @Override
    public String toString() {
        return "ProfileBean{" +
                "mid=" + mid +
                ", uname='" + uname + '\'' +
                ", face='" + face + '\'' +
                ", birthday='" + birthday + '\'' +
                ", sex=" + sex +
                ", region=" + region +
                ", regionName='" + regionName + '\'' +
                ", exp=" + exp +
                ", level=" + level +
                ", signature='" + signature + '\'' +
                ", userType=" + userType +
                ", integrityStatus=" + integrityStatus +
                ", mCompletePercentage=" + mCompletePercentage +
                ", teensEnable=" + teensEnable +
                ", officialInfo=" + officialInfo +
                ", faceUpdated=" + faceUpdated +
                ", unameUpdated=" + unameUpdated +
                ", transTotal=" + transTotal +
                ", dress=" + dress +
                ", userGuide=" + userGuide +
                ", activities=" + activities +
                '}';
    }

    /**
     * Makes a shallow copy: primitives and strings are assigned field by field, while
     * officialInfo, dress, userGuide and the activities list stay the same objects as in the
     * source, so changing them through one bean shows in the other. A field added to the class
     * must also be added here, or the copy leaves it at its default.
     */
    public ProfileBean copy() {
        ProfileBean bean = new ProfileBean();
        bean.mid = mid;
        bean.uname = uname;
        bean.face = face;
        bean.birthday = birthday;
        bean.sex = sex;
        bean.region = region;
        bean.regionName = regionName;
        bean.exp = exp;
        bean.level = level;
        bean.signature = signature;
        bean.userType = userType;
        bean.integrityStatus = integrityStatus;
        bean.mCompletePercentage = mCompletePercentage;
        bean.teensEnable = teensEnable;
        // Shared reference, not a new OfficialInfoBean.
        bean.officialInfo = officialInfo;
        bean.faceUpdated = faceUpdated;
        bean.unameUpdated = unameUpdated;
        bean.transTotal = transTotal;
        bean.dress = dress;
        bean.userGuide = userGuide;
        // The copy and the source hold the same list, so adding or removing activities affects
        // both.
        bean.activities = activities;
        return bean;
    }
}
