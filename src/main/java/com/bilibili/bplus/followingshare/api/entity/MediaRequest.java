/*
 * Holds the text, local image paths, from value and extension of a dynamic post, filled only
 * through Builder. The extension is turned into JSON each time getExtension is called.
 */
package com.bilibili.bplus.followingshare.api.entity;

/**
 * A request to publish text and local images as a dynamic post.
 */
public class MediaRequest {

    private String inputContent;
    private String[] localImages;
    private String from;
    private ExtraExtension extension;

    private MediaRequest() {
    }

    public String getInputContent() {
        return inputContent;
    }

    public String[] getLocalImages() {
        return localImages;
    }

    public String getFrom() {
        return from;
    }

    public String getExtension() {
        return extension == null ? null : extension.toJson();
    }

    public static class Builder {
        /**
         * The builder fills one request, and build returns that same object each time, so setters
         * called after build still change the built request.
         */
        private final MediaRequest request = new MediaRequest();

        public Builder setInputContent(String inputContent) {
            request.inputContent = inputContent;
            return this;
        }

        public Builder setLocalImages(String[] localImages) {
            request.localImages = localImages;
            return this;
        }

        public Builder setFrom(String from) {
            request.from = from;
            return this;
        }

        public Builder setExtension(ExtraExtension extension) {
            request.extension = extension;
            return this;
        }

        public MediaRequest build() {
            return request;
        }
    }
}
