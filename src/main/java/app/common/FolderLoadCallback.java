/*
 * Receives the folder list once a media folder loader has built it.
 */
package app.common;

import com.bilibili.bbq.editor.mediapicker.bean.ImageFolder;

import java.util.List;

public interface FolderLoadCallback {
    void onFoldersLoaded(List<ImageFolder> imageFolders);
}
