/*
 * Holds one media item's location, MIME type, added time, display name, byte size and pixel
 * dimensions, with equality and hashing keyed on file path plus added time.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.sticker.customize;

import androidx.annotation.Keep;

@Keep
public class MediaFile {

    public String uri;
    public String filePath;
    public String mimeType;
    public long dateAdded;
    public String displayName;
    public long size;
    public int width;
    public int height;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaFile) {
            MediaFile in = (MediaFile) obj;
            // Two records match only when both the path and the added time are equal.
            return this.filePath.equals(in.filePath) && this.dateAdded == in.dateAdded;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        int result = filePath != null ? filePath.hashCode() : 0;
        // Folds the 64-bit time into 32 bits by XORing its high and low halves, as Long.hashCode
        // does.
        return 31 * result + (int) (dateAdded ^ (dateAdded >>> 32));
    }

    @Override
    public String toString() {
        return filePath;
    }
}
