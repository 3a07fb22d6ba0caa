package com.bilibili.bbq.editor.videoeditor.basebiz.filter;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The cover of a filter, effect or theme item: a drawable of the app (type 0), a downloaded file, or
 * a remote url (type 1).
 */
public class PreviewItem implements Serializable {
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_REMOTE = 1;

    private int type;
    private int coverRes;
    private String coverUrl;
    private String coverPath;

    public PreviewItem() {
    }

    public PreviewItem(int type, int coverRes) {
        this.type = type;
        this.coverRes = coverRes;
    }

    public PreviewItem(int type, String coverUrl) {
        this.type = type;
        this.coverUrl = coverUrl;
    }

    public void setCover(String url) {
        setCoverUrl(url);
    }

    public void setCoverUrl(String url) {
        type = TYPE_REMOTE;
        coverUrl = url;
    }

    public void setCoverType(int type) {
        this.type = type;
    }

    public void setCoverPath(String path) {
        coverPath = path;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isRemote() {
        return type == TYPE_REMOTE && !TextUtils.isEmpty(coverUrl);
    }

    public String remoteUrl() {
        return coverUrl;
    }

    public boolean hasLocalCover() {
        return !TextUtils.isEmpty(coverPath) || coverRes != 0;
    }

    /** The local cover as an image uri: the downloaded file, else the drawable. */
    public String getLocalCover() {
        if (!TextUtils.isEmpty(coverPath)) {
            return coverPath.startsWith("/") ? "file://" + coverPath : coverPath;
        }
        return coverRes != 0 ? "res:///" + coverRes : null;
    }

    public PreviewItem copy() {
        PreviewItem p = new PreviewItem();
        p.type = type;
        p.coverRes = coverRes;
        p.coverUrl = coverUrl;
        p.coverPath = coverPath;
        return p;
    }
}
