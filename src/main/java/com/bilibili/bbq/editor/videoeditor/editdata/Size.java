package com.bilibili.bbq.editor.videoeditor.editdata;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A width x height in pixels. */
@Keep
public class Size implements Serializable {
    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Swaps width and height, as for a video turned a quarter. */
    public void rotate() {
        int w = width;
        width = height;
        height = w;
    }
}
