package com.bilibili.bbq.share.core.error;

/**
 * The platform cannot share this kind of content.
 */
public class UnSupportedException extends ShareException {

    public UnSupportedException(String message) {
        super(message);
    }
}
