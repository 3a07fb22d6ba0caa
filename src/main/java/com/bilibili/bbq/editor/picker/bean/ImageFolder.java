/*
 * Groups picker images under a folder identified by its path. Two folders are equal when their
 * paths match ignoring case. hashCode folds case the same way, so such folders share a hash and
 * collapse into one entry in hash sets and maps.
 */
package com.bilibili.bbq.editor.picker.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class ImageFolder implements Serializable {

    public boolean isAllDic;
    public String name; //当前文件夹的名字
    public String   path; //当前文件夹的路径
    public ImageItem cover;
    public ArrayList<ImageItem> images; //当前文件夹下所有图片的集合

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder other = (ImageFolder) o;
        return this.path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        if (path == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < path.length(); i++) {
            // Upper-casing and then lower-casing each char matches how equalsIgnoreCase compares,
            // so "/DCIM/Camera" and "/dcim/camera" get the same hash; a null path hashes to 0.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        return path;
    }
}
