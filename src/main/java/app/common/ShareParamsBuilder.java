/*
 * Fluent builder that collects share parameters into one Bundle under key names, most of which
 * ShareRouterAction reads back. Each setter writes one key and returns the same builder, so calls
 * chain. build returns the field itself rather than a copy, so later setter calls still change the
 * returned Bundle.
 */
package app.common;

import android.os.Bundle;

public class ShareParamsBuilder {
    /**
     * Package-private, so code in app.common can reach it without calling build.
     */
    Bundle bundle;

    public ShareParamsBuilder() {
        bundle = new Bundle();
    }

    public ShareParamsBuilder setTitle(String title) {
        bundle.putString("params_title", title);
        return this;
    }

    public ShareParamsBuilder setContent(String content) {
        bundle.putString("params_content", content);
        return this;
    }

    public ShareParamsBuilder setTargetUrl(String targetUrl) {
        bundle.putString("params_target_url", targetUrl);
        return this;
    }

    /**
     * ShareRouterAction uses image_url only when image_path, image_res and image_bmp give no
     * image, and also as the web card cover.
     */
    public ShareParamsBuilder setImageUrl(String imageUrl) {
        bundle.putString("image_url", imageUrl);
        return this;
    }
    
    public ShareParamsBuilder setImagePath(String imagePath) {
        bundle.putString("image_path", imagePath);
        return this;
    }

    public ShareParamsBuilder setType(String type) {
        bundle.putString("params_type", type);
        return this;
    }

    public ShareParamsBuilder setUpMid(long upMid) {
        bundle.putLong("upMid", upMid);
        return this;
    }

    public ShareParamsBuilder setSvid(long svid) {
        bundle.putLong("svid", svid);
        return this;
    }

    public ShareParamsBuilder setFrom(String from) {
        bundle.putString("from", from);
        return this;
    }

    public ShareParamsBuilder setContentType(int contentType) {
        bundle.putInt("contentType", contentType);
        return this;
    }

    public ShareParamsBuilder setBizType(int bizType) {
        bundle.putInt("bizType", bizType);
        return this;
    }

    public ShareParamsBuilder setBizId(long bizId) {
        bundle.putLong("bizId", bizId);
        return this;
    }

    /**
     * Merges into any existing nested params_bundle instead of replacing it, so other keys already
     * placed there survive; ShareRouterAction passes that nested bundle on to the share call.
     */
    public ShareParamsBuilder setCopyLinkText(String copyLinkText) {
        Bundle extraBundle = bundle.getBundle("params_bundle");
        if (extraBundle == null) {
            extraBundle = new Bundle();
        }
        extraBundle.putString("copyLinkText", copyLinkText);
        bundle.putBundle("params_bundle", extraBundle);
        return this;
    }

    public ShareParamsBuilder setLocalImages(String[] localImages) {
        bundle.putStringArray("local_images",localImages);
        return this;
    }

    public Bundle build() {
        return bundle;
    }

}
