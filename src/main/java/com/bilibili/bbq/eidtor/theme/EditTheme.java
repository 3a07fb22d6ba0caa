/*
 * Models one downloadable theme: the constructor copies catalogue fields from a parsed
 * EditThemeBean.DataBean and derives a file id, updateDownload later copies the resolved theme id
 * and paths from another EditTheme, and validate reports whether both the file path and the lic
 * path are set.
 */
package com.bilibili.bbq.eidtor.theme;

import androidx.annotation.Keep;
import android.text.TextUtils;

import app.common.EditorUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;

import java.io.Serializable;

/**
 * 视频编辑-主题
 */
@Keep
public class EditTheme implements Serializable {

    private static final String INIT_VERSION = "1.0.0";

    public static final String THEME_ID_INVALID = "-10086";

    private String mThemeId;

    /**
     * 版本
     */
    private String mVersion = INIT_VERSION;

    private int mId;

    private String mName;

    private String mPreviewUrl;

    private String mDownloadUrl;

    private int mPriority;

    private String mFilePath;

    private String mLicPath;

    private String mFileId;

    private String mPreviewPath;

    public EditTheme() {
    }

    /**
     * Maps rank to mPriority and cover to the preview URL; the theme id, file path and lic path
     * stay null until updateDownload.
     */
    public EditTheme(EditThemeBean.DataBean dataBean) {
        this();
        mId = dataBean.id;
        mName = dataBean.name;
        mPreviewUrl = dataBean.coverUrl;
        mDownloadUrl = dataBean.downloadUrl;
        mPriority = dataBean.rank;
        // The file id is the md5 of the file name taken from the download URL, so two themes whose
        // URLs end in the same file name get the same id.
        mFileId = VideoEditUtils.md5(EditorUtils.getFileName(mDownloadUrl));
    }

    /**
     * Copies only the three download-derived fields and leaves catalogue data such as name, URLs
     * and priority unchanged.
     */
    public void updateDownload(EditTheme theme) {
        mThemeId = theme.getThemeId();
        mFilePath = theme.getFilePath();
        mLicPath = theme.getLicPath();
    }

    /**
     * True only when both paths are non-empty; TextUtils.isEmpty treats null and "" alike, so a
     * theme fresh from the catalogue constructor fails.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(mLicPath)) {
            return false;
        }

        return !TextUtils.isEmpty(mFilePath);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        mPreviewUrl = previewUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getLicPath() {
        return mLicPath;
    }

    public void setLicPath(String licPath) {
        mLicPath = licPath;
    }

    public String getThemeId() {
        return mThemeId;
    }

    public void setThemeId(String themeId) {
        mThemeId = themeId;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getPreviewPath() {
        return mPreviewPath;
    }

    public void setPreviewPath(String previewPath) {
        mPreviewPath = previewPath;
    }

}
