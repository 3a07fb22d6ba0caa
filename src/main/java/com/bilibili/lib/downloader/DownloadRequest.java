/*
 * Holds the settings of one download in a mutable object whose setters return this, so a request
 * is built in one chain. Only the URL is fixed at construction. Cancellation can come either from
 * the request's own flag or from its listener.
 */
package com.bilibili.lib.downloader;

import com.bilibili.lib.downloader.core.DownloadListener;
import com.bilibili.lib.downloader.core.DownloadVerifier;

import java.io.File;

/**
 * One file to fetch: where from, where to, whether to start over or resume, how to check it, whom
 * to tell. Setters chain.
 */
public class DownloadRequest {
    /**
     * The only field fixed at construction; every other setting can change later, and none is
     * checked for null here.
     */
    private final String url;
    private File destFile;
    private Object tag;
    private boolean forceDownload;
    private boolean resumable;
    private DownloadVerifier verifier;
    private DownloadListener listener;
    /**
     * Package-private so code in this package can set it directly; volatile so a write made on one
     * thread is seen by isCanceled called on another.
     */
    volatile boolean canceled;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public File getDestFile() {
        return destFile;
    }

    public DownloadRequest setDestFile(File destFile) {
        this.destFile = destFile;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public DownloadRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public DownloadRequest setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    public boolean isResumable() {
        return resumable;
    }

    public DownloadRequest setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public DownloadVerifier getVerifier() {
        return verifier;
    }

    public DownloadRequest setVerifier(DownloadVerifier verifier) {
        this.verifier = verifier;
        return this;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public DownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isCanceled() {
        // True if this request's flag is set or its listener reports cancellation; with no
        // listener only the flag counts. Nothing in this class clears the flag, so once set it
        // stays true here.
        return canceled || (listener != null && listener.isCanceled());
    }
}
