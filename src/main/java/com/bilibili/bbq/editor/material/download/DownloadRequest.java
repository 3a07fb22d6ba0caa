/*
 * A download request built step by step through Builder, which stamps it with the next number of a
 * process-wide counter when built.
 */
package com.bilibili.bbq.editor.material.download;

import java.util.concurrent.atomic.AtomicLong;

/** A download of url into filePath + fileName; each request gets its own task id. */
public class DownloadRequest implements Cloneable {
    /**
     * Starts at 1; getAndIncrement hands out distinct ids even when builds run on several threads.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public long taskId;
    public String url;
    public String filePath;
    public String fileName;
    public boolean isBackground;

    /**
     * Private, so requests come only from Builder or clone.
     */
    private DownloadRequest() {
    }

    @Override
    public DownloadRequest clone() {
        try {
            // Shallow copy: the clone keeps the same taskId and the same strings.
            return (DownloadRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public static class Builder {
        private final DownloadRequest request = new DownloadRequest();

        public Builder setUrl(String url) {
            request.url = url;
            return this;
        }

        /** The directory the file is written to, ending in '/'. */
        public Builder setDirectory(String directory) {
            request.filePath = directory;
            return this;
        }

        public Builder setFileName(String fileName) {
            request.fileName = fileName;
            return this;
        }

        public Builder setBackground(boolean background) {
            request.isBackground = background;
            return this;
        }

        public DownloadRequest build() {
            request.taskId = NEXT_ID.getAndIncrement();
            return request;
        }
    }
}
