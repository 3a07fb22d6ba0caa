/*
 * Two web page URLs, each ApiHosts.API_BASE_URL plus a fixed path.
 */
package com.bilibili.bbq.space.setting;

import com.bilibili.api.ApiHosts;

public class SettingUrls {
    public static final String DATACENTER_URL = ApiHosts.API_BASE_URL + "/app/user/datacenter/?navhide=1";
    public static final String USER_IDENTIFICATION_URL = ApiHosts.API_BASE_URL + "/app/user-identification/";
}
