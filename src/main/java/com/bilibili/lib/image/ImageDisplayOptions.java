/*
 * Carries display settings read by FrescoImageLoader.loadWithOptions: resource ids for the
 * placeholder, failure and background images, where 0 means none, plus fade and autoplay flags.
 * Only the failure and placeholder setters return this for chaining. backgroundRes and
 * fadeDisabled are only read here, so they keep their defaults of 0 and false.
 */
package com.bilibili.lib.image;

public final class ImageDisplayOptions {
    private int placeholderRes;
    private int failureRes;
    private int backgroundRes;
    private boolean fadeDisabled;
    private boolean autoPlay;

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public ImageDisplayOptions setFailureRes(int failureRes) {
        this.failureRes = failureRes;
        return this;
    }

    public ImageDisplayOptions setPlaceholderRes(int placeHolderRes) {
        this.placeholderRes = placeHolderRes;
        return this;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getFailureRes() {
        return failureRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public boolean getFadeDisabled() {
        return fadeDisabled;
    }

}
