/*
 * Describes one folder in the media picker: its name, path, cover item, the items inside it and a
 * flag for the combined all-items entry. Two folders are equal when their paths match ignoring
 * case.
 */
package com.bilibili.bbq.editor.mediapicker.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class ImageFolder implements Serializable {
    public String name;       //当前文件夹的名字
    public String path;       //当前文件夹的路径
    public ImageItem cover;   //文件夹的封面
    public ArrayList<ImageItem> images;   //当前文件夹下所有图片的集合

    public boolean isAllDic;  //是否为全部


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder imageFolder = (ImageFolder) o;
        //只要求路径一致就可以
        return path.equalsIgnoreCase(imageFolder.path);
    }

    @Override
    public int hashCode() {
        if (path == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < path.length(); i++) {
            // Taking upper case and then lower case mirrors how equalsIgnoreCase compares each
            // char, so "A/b" and "a/B" hash the same, as equal folders must.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        return this.path;
    }
}
