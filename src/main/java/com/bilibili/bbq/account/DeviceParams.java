/*
 * Adds device fields to every request: token, a fixed "phone" type, brand, SDK level, and
 * ClientInfo's device id under two keys.
 */
package com.bilibili.bbq.account;

import android.os.Build;

import app.common.BaseParamsProvider;

import com.bilibili.api.ClientInfo;
import com.bilibili.api.TokenHolder;

import java.util.Map;

public class DeviceParams extends BaseParamsProvider {
    @Override
    protected void addParams(Map<String, String> params) {
        super.addParams(params);
        params.put("device_id", TokenHolder.getToken());
        params.put("device",    "phone");
        params.put("device_name", Build.BRAND);
        // For example, a device on API level 29 sends "android 29".
        params.put("device_platform", "android " + Build.VERSION.SDK_INT);
        params.put("local_id",    ClientInfo.getDeviceId());
        params.put("buvid",       ClientInfo.getDeviceId());
    }
}
