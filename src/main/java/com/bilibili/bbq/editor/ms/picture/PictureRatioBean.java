/*
 * Holds one aspect-ratio option: a display name, a selection flag, a ratio value and an image
 * resource id. clone delegates to copy, which makes a shallow field-by-field copy through
 * Object.clone.
 */
package com.bilibili.bbq.editor.ms.picture;

import app.common.ErrorLogger;

import java.io.Serializable;

public class PictureRatioBean implements Serializable, Cloneable {

    public String name;
    public boolean isSelected;
    public float ratio;
    public int imgRes;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public PictureRatioBean() {
    }

    public PictureRatioBean(String name, boolean isSelected, float ratio, int imgRes) {
        this.name = name;
        this.isSelected = isSelected;
        this.ratio = ratio;
        this.imgRes = imgRes;
    }

    /**
     * Implementing Cloneable is what lets super.clone succeed; if it throws anyway, the error is
     * logged and null is returned.
     */
    public PictureRatioBean copy() {
        try {
            return (PictureRatioBean) super.clone();
        } catch (CloneNotSupportedException e) {
            ErrorLogger.log(e);
        }
        return null;
    }
}
