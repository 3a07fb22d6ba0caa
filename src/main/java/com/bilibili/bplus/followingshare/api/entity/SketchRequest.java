/*
 * Holds a shared card together with its text, cover, description, ctrl and extension, filled only
 * through Builder, and checks whether its content type is one a post can carry. getSketch and
 * getExtension turn their objects into JSON on each call, or return null when the object is unset.
 */
package com.bilibili.bplus.followingshare.api.entity;

/**
 * A request to share a page card (a sketch) to a dynamic post.
 */
public class SketchRequest {

    /**
     * Content types a dynamic post can carry a card of.
     */
    private static final int[] SUPPORTED_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};

    /**
     * Defaults to 0, which is not among SUPPORTED_TYPES, so isSupportType returns false until
     * setContentType gives a listed type.
     */
    private int contentType;
    private String converUrl;
    private String description;
    private Sketch sketch;
    private String inputContent;
    private String from;
    private String ctrl;
    private ExtraExtension extension;

    private SketchRequest() {
    }

    public int getContentType() {
        return contentType;
    }

    public String getConverUrl() {
        return converUrl;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the sketch's JSON text, not the Sketch object itself.
     */
    public String getSketch() {
        return sketch == null ? null : sketch.toJson();
    }

    public String getInputContent() {
        return inputContent;
    }

    public String getFrom() {
        return from;
    }

    public String getCtrl() {
        return ctrl;
    }

    public String getExtension() {
        return extension == null ? null : extension.toJson();
    }

    public boolean isSupportType() {
        // Scans SUPPORTED_TYPES in order and returns true at the first match.
        for (int type : SUPPORTED_TYPES) {
            if (type == contentType) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        /**
         * One request is shared by every build call, so setters called later also change requests
         * that were already built.
         */
        private final SketchRequest request = new SketchRequest();

        public Builder setContentType(int contentType) {
            request.contentType = contentType;
            return this;
        }

        public Builder setConverUrl(String converUrl) {
            request.converUrl = converUrl;
            return this;
        }

        public Builder setDescription(String description) {
            request.description = description;
            return this;
        }

        public Builder setSketch(Sketch sketch) {
            request.sketch = sketch;
            return this;
        }

        public Builder setInputContent(String inputContent) {
            request.inputContent = inputContent;
            return this;
        }

        public Builder setFrom(String from) {
            request.from = from;
            return this;
        }

        public Builder setCtrl(String ctrl) {
            request.ctrl = ctrl;
            return this;
        }

        public Builder setExtension(ExtraExtension extension) {
            request.extension = extension;
            return this;
        }

        public SketchRequest build() {
            return request;
        }
    }
}
