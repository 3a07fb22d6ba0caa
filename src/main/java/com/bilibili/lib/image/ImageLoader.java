/*
 * Base type for the app's image loader, reached through a lazily created shared instance. Every
 * method here is a no-op or returns null, so real behaviour comes from the subclass that
 * getInstance creates. Callers go through getInstance and then call init or load methods on it.
 */
package com.bilibili.lib.image;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public abstract class ImageLoader {

    /**
     * Creates a FrescoImageLoader on the first call and returns that same object on later calls.
     */
    public static final ImageLoader getInstance() {
        if (instance == null) {
            instance = new FrescoImageLoader();
        }
        return instance;
    }

    public void init() {
    }

    public void initWithConfig(Context context, LoaderConfig config) {
    }

    public void load(String uri, ImageView imageView) {
    }

    public void loadWithPlaceholder(String uri, ImageView imageView, int placeholder) {
    }

    public void loadWithListener(String uri, ImageView imageView, ImageLoadListener listener) {
    }

    public void loadResource(int res, ImageView imageView) {
    }

    public void loadFile(File file, com.facebook.drawee.view.SimpleDraweeView draweeView,
                         com.facebook.imagepipeline.common.ResizeOptions resizeOptions) {
    }

    /**
     * Returns null in this base class.
     */
    public String buildAssetUri(String name) {
        return null;
    }

    public void loadWithOptions(String uri, ImageView imageView, ImageDisplayOptions options) {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Returns null in this base class.
     */
    public String transformUrl(String url) {
        return null;
    }

    /**
     * Set once by getInstance and never cleared.
     */
    private static ImageLoader instance;
}
