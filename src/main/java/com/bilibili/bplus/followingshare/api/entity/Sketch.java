package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card of a shared page: its title, text, cover and link, and the business it belongs to.
 */
public class Sketch {

    public String title;
    public String descText;
    public String coverUrl;
    public String targetUrl;
    public int bizType;
    public long bizId;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("desc_text", descText);
            json.put("cover_url", coverUrl);
            json.put("target_url", targetUrl);
            json.put("biz_type", bizType);
            json.put("sketch_id", bizId);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
