/*
 * Describes one media item; equality and hashCode depend only on file path and add time, so two
 * entries with the same path and time count as one in sets and maps.
 */
package com.bilibili.bbq.eidtor.sticker.customize;

import androidx.annotation.Keep;

@Keep
public class MediaFile {

    public String displayName;
    public long size;
    public int width;
    public int height;
    public long dateAdded;
    public String mimeType;
    public String filePath;
    public String uri;

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaFile) {
            return this.filePath.equals(((MediaFile) o).filePath) &&
                    this.dateAdded == ((MediaFile) o).dateAdded;
        }

        // Any argument that is not a MediaFile, including null, falls through to Object.equals and
        // so is unequal.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = filePath == null ? 0 : filePath.hashCode();
        return 31 * result + (int) (dateAdded ^ (dateAdded >>> 32));
    }

    @Override
    public String toString() {
        return filePath;
    }
}
