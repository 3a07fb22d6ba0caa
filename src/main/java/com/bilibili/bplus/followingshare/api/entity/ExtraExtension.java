/*
 * Builds the extra JSON: a biz object from createBusiness when that returns non-null, then
 * whatever appendExtra adds. appendExtra runs last, so it can overwrite biz.
 */
package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra data sent along with a shared post: the business plus whatever appendExtra adds.
 */
public abstract class ExtraExtension {

    public abstract Business createBusiness();

    public abstract void appendExtra(JSONObject jsonObject);

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // If a put fails, biz is left out instead of the whole call failing.
            Business business = createBusiness();
            if (business != null) {
                JSONObject biz = new JSONObject();
                biz.put("rid", business.rid);
                biz.put("type", business.type);
                json.put("biz", biz);
            }
        } catch (JSONException ignored) {
        }
        appendExtra(json);
        return json.toString();
    }
}
