/*
 * Adds the current access token from AccountService as the "access_key" parameter, after the base
 * provider's own parameters.
 */
package com.bilibili.bbq.account;

import app.common.BaseParamsProvider;

import java.util.Map;

public class AccessKeyParams extends BaseParamsProvider {
    @Override
    protected void addParams(Map<String, String> params) {
        super.addParams(params);
        String accessToken = AccountService.getInstance().getAccessToken();
        params.put("access_key", accessToken);
    }
}
