/*
 * Holds one picked media entry, image or video, with its path, content uri, size, add time,
 * dimensions, duration and on-screen selection flags. Two entries are equal when their paths match
 * ignoring case and their add times are the same. showCover loads the item's thumbnail into an
 * ImageView through the shared ImageLoader, showing a placeholder drawable until it arrives.
 */
package com.bilibili.bbq.editor.mediapicker.bean;

import com.bilibili.qing.R;

import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Keep;


import com.bilibili.lib.image.ImageLoader;

import java.io.File;
import java.io.Serializable;

@Keep
public class ImageItem implements Serializable {

    public static final String MIME_TYPE_IMAGE_PREFIX = "image";
    public String uri;
    public String path;
    /**
     * 文件名
     */
    public String name;
    public long size;       //文件的大小
    public long addTime;    //文件的添加时间
    public int width;       //图片的宽度
    public int height;      //图片的高度
    public boolean isVideo;
    public long duration;
    public boolean haveProblem;
    public String mimeType;

    public boolean selected;

    public boolean hasShowOnScreen = false;

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem imageItem = (ImageItem) o;
            //路径和添加时间一致即视为同一项
            return path.equalsIgnoreCase(imageItem.path) && addTime == imageItem.addTime;
        } else {
            // Any other kind of object falls back to Object identity.
            return super.equals(o);
        }
    }

    public void showCover(ImageView imageView) {
        // Videos are loaded from a file URI built from path, with this local uri hiding the field.
        // Images load from the stored uri string instead.
        if (isVideo) {
            String uri = Uri.fromFile(new File(path)).toString();
            ImageLoader.getInstance().loadWithPlaceholder(uri, imageView, R.drawable.ic_image_load_placeholder);
        } else {
            ImageLoader.getInstance().loadWithPlaceholder(uri, imageView, R.drawable.ic_image_load_placeholder);
        }
    }
}
