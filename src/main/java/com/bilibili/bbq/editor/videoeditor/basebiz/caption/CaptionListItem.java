/*
 * Plain state for one caption panel entry; the colour constructors set only fontColor and
 * optionally id, leaving the font fields at their defaults.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.caption;

/**
 * One entry of the caption panel's lists: a font (remote or downloaded to assetPath) or a text
 * colour.
 */
public class CaptionListItem {
    private int id;
    private boolean selected;
    /**
     * Empty rather than null before a path is set, so getAssetPath returns null only if
     * setAssetPath was given null.
     */
    private String assetPath = "";
    /**
     * Defaults to true; isLocal reads this same public field.
     */
    public boolean local = true;
    public String url;
    public String imageHttp;
    public String imageLocal;
    public String imageLocalStr;
    public String fontName;
    public int index;
    public int fontColor;
    /** 1 while downloading, 8 once downloaded. */
    public int downLoadStatus;

    public CaptionListItem() {
    }

    /**
     * A colour entry whose id stays 0.
     */
    public CaptionListItem(int fontColor) {
        this.fontColor = fontColor;
    }

    public CaptionListItem(int fontColor, int id) {
        this.fontColor = fontColor;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public boolean isLocal() {
        return local;
    }
}
