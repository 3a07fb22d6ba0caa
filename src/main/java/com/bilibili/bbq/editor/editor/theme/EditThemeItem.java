/*
 * Holds one edit-theme entry: its name, theme, preview item, type, file and download status, and
 * rank. Items sort by rank in ascending order. The no-argument constructor leaves the rank as
 * INVALID_RANK, while the other one copies the rank, name, theme and cover from a server data
 * bean.
 */
package com.bilibili.bbq.editor.editor.theme;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bilibili.bbq.eidtor.theme.EditTheme;
import com.bilibili.bbq.eidtor.theme.EditThemeBean;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.PreviewItem;

@Keep
public class EditThemeItem implements Comparable<EditThemeItem> {
    /**
     * With compareTo, an item left at -1 sorts before any item ranked 0 or above.
     */
    private static final int INVALID_RANK = -1;

    private String mName;
    private EditTheme mEditTheme;
    private PreviewItem mPreviewItem;
    private int mThemeType;
    private int mFileStatus;
    private int mRank;
    private int mDownloadStatus;

    public EditThemeItem() {
        mRank = INVALID_RANK;
        mDownloadStatus = -1;
        mPreviewItem = new PreviewItem();
    }

    /**
     * Fixes the theme type to 1 and the file status to 2. The download status starts at -1, the
     * same as in the empty constructor.
     */
    public EditThemeItem(EditThemeBean.DataBean data) {
        mEditTheme = new EditTheme(data);
        mRank = data.rank;
        mThemeType = 1;
        mDownloadStatus = -1;
        mFileStatus = 2;
        mName = data.name;
        mPreviewItem = new PreviewItem(1, data.coverUrl);
    }

    public EditTheme getEditTheme() {
        return mEditTheme;
    }

    public void setEditTheme(EditTheme editTheme) {
        mEditTheme = editTheme;
    }

    public PreviewItem getPreviewItem() {
        return mPreviewItem;
    }

    public void setPreviewItem(PreviewItem previewItem) {
        mPreviewItem = previewItem;
    }

    public int getThemeType() {
        return mThemeType;
    }

    public void setThemeType(int resType) {
        this.mThemeType = resType;
    }

    public int getFileStatus() {
        return mFileStatus;
    }

    public void setFileStatus(int fileStatus) {
        mFileStatus = fileStatus;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        this.mRank = rank;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int compareTo(@NonNull EditThemeItem o) {
        // Rank difference; ranks 3 and 5 give -2, so the item ranked 3 comes first.
        return mRank - o.getRank();
    }
}
