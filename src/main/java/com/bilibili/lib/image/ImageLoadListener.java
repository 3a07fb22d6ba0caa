/*
 * Callbacks for one image load into a view: start, success with the bitmap, and failure with a
 * message.
 */
package com.bilibili.lib.image;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadListener {

    void onLoadStarted(String url, View view);

    void onLoadComplete(String url, View view, Bitmap bitmap);

    void onLoadFailed(String url, View view, String message);

}
