package com.bilibili.bbq.share.core.error;

/**
 * Raised by a share handler when a share cannot be carried out.
 */
public class ShareException extends Exception {

    public ShareException(String message) {
        super(message);
    }
}
