/*
 * Parses one upload result from JSON, and writes a list of results back as the array the publish
 * page expects, renaming each field on the way.
 */
package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One uploaded image: its url and size in pixels, and its file size in KB.
 */
public class FollowingUploadImageResponse {

    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public float imageSize;

    public static FollowingUploadImageResponse json2Object(JSONObject data) throws JSONException {
        FollowingUploadImageResponse response = new FollowingUploadImageResponse();
        // image_url is required, and a missing one throws JSONException. Missing dimensions
        // default to 0. imageSize is not read here, so it stays 0 unless the caller sets it.
        response.imageUrl = data.getString("image_url");
        response.imageWidth = data.optInt("image_width");
        response.imageHeight = data.optInt("image_height");
        return response;
    }

    /**
     * The images as the JSON array the publish page reads.
     */
    public static String jsonString(List<FollowingUploadImageResponse> images) throws JSONException {
        JSONArray array = new JSONArray();
        for (FollowingUploadImageResponse image : images) {
            JSONObject item = new JSONObject();
            item.put("img_src", image.imageUrl);
            item.put("img_width", image.imageWidth);
            item.put("img_height", image.imageHeight);
            // The float is widened to a double for JSONObject.put.
            item.put("img_size", (double) image.imageSize);
            array.put(item);
        }
        return array.toString();
    }
}
