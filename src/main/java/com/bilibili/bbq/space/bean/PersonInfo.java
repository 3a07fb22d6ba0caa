package com.bilibili.bbq.space.bean;

import com.bilibili.bbq.commons.data.OfficialInfoBean;

/**
 * The profile fields being edited on the person info screen: what the user picked, kept until
 * the host activity saves them.
 */
public class PersonInfo {
    public String name;
    public String signature;
    public String avatarUrl;
    /** 0 unknown, 1 male, 2 female. */
    public int sex;
    /** yyyyMMdd. */
    public String birthday;
    public int regionCode;
    public String regionName;
    public OfficialInfoBean officialInfo;
}
