package com.bilibili.bbq.editor.videoeditor.sticker.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean;

import java.io.Serializable;

/**
 * A sticker package: the material (id, name, cover, download url), the folder it unzips to
 * (fileId), its package and licence files, and the id the SDK installed it under (fxId).
 */
@Keep
public class EditFxSticker implements Serializable {
    private int id;
    private String name;
    private String coverUrl;
    private String downloadUrl;
    private String fileId;
    private String filePath;
    private String licPath;
    private String fxId;

    public EditFxSticker() {
    }

    public EditFxSticker(ResourceBean bean) {
        id = bean.getId();
        name = bean.getName();
        coverUrl = bean.getCover();
        downloadUrl = bean.getDownloadUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
            String file = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
            int dot = file.indexOf('.');
            fileId = dot < 0 ? file : file.substring(0, dot);
        }
    }

    public EditFxSticker(EditFxSticker other) {
        id = other.id;
        name = other.name;
        coverUrl = other.coverUrl;
        downloadUrl = other.downloadUrl;
        fileId = other.fileId;
        filePath = other.filePath;
        licPath = other.licPath;
        fxId = other.fxId;
    }

    /** Takes the files and installed id of the same sticker found downloaded. */
    public void updateDownload(EditFxSticker downloaded) {
        filePath = downloaded.filePath;
        licPath = downloaded.licPath;
        fxId = downloaded.fxId;
    }

    /** A sticker can be installed once its package file is known. */
    public boolean validate() {
        return !TextUtils.isEmpty(filePath);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLicPath() {
        return licPath;
    }

    public void setLicPath(String licPath) {
        this.licPath = licPath;
    }

    public String getFxId() {
        return fxId;
    }

    public void setFxId(String fxId) {
        this.fxId = fxId;
    }

    public void setFxId(long fxId) {
        this.fxId = String.valueOf(fxId);
    }

    @Override
    public String toString() {
        return "EditFxSticker{id=" + id + ", name=" + name + ", fileId=" + fileId + ", fxId=" + fxId + '}';
    }
}
