/*
 * Builds one list entry from an FxDataBean and fills a StickerInfo tagged "Lut" that points at the
 * given local directory. It then looks up a cache key made from the file name in the download URL,
 * and on a hit reuses the cached file path. The no-arg constructor leaves every status at -1 and
 * uses a preview of kind 0 with no cover.
 */
package com.bilibili.bbq.ms.sticker;

import com.bilibili.bbq.ms.filter.PreviewItem;
import com.bilibili.bbq.util.FileUtils;
import com.bilibili.bbq.util.StickerCache;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class StickerListItem implements Serializable {

    public int downLoadStatus = -1;

    public int stickerFileStatus = -1;

    public int stickerType = -1;

    public StickerInfo stickerInfo = new StickerInfo();

    public String stickerUrl;

    public int priority;

    public PreviewItem previewItem = new PreviewItem(0,null);

    public StickerListItem() {
    }

    public StickerListItem(StickerBean.FxDataBean items, String localLutDirPath) {
        this();
        // File status 2 stays unless the cache lookup below finds the key, which turns it into 1.
        stickerFileStatus = 2;
        if (items != null) {
            stickerUrl = items.download_url;
            priority = items.rank;
            // This replaces the default kind-0 preview with a kind-1 preview that carries the
            // cover link.
            previewItem = new PreviewItem(1, items.cover);

            stickerInfo.name = items.name;
            stickerInfo.type = "Lut";
            stickerInfo.stickerDir = localLutDirPath;
            stickerInfo.id = items.id;
            stickerInfo.subType = items.sub_type;
            stickerInfo.tip = items.tip;

            // 本地缓存中已有该贴纸文件时，直接复用其路径
            Map<String, StickerListItem> map = StickerCache.getStickerMap();
            String cacheKey = StickerCache.getCacheKey(StickerCache.getFileNameFromUrl(stickerUrl));
            // A null map or a missing key leaves filePath unset and the status at 2.
            if (map != null && map.containsKey(cacheKey)) {
                stickerFileStatus = 1;
                StickerInfo stickerInfo1 = map.get(cacheKey).stickerInfo;
                stickerInfo.filePath = stickerInfo1.filePath;

                // parentDir is filled only when bit 4 of subType is set. For example, 5 (binary
                // 101) sets it, while 2 (binary 010) leaves it null.
                if ((stickerInfo.subType & 4) != 0) {
                    File stickerPath = new File(stickerInfo1.filePath);
                    stickerInfo.parentDir = FileUtils.getSubDirectory(stickerPath.getParent());
                }
            }

        }
    }
}
