package com.bilibili.bbq.share.core.error;

/**
 * The share params are missing a field the platform needs.
 */
public class InvalidParamException extends ShareException {

    public InvalidParamException(String message) {
        super(message);
    }
}
