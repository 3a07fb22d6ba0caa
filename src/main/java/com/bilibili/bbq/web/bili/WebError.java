/*
 * Checked exception that carries a final int code, built from either a message or a wrapped cause.
 */
package com.bilibili.bbq.web.bili;

public class WebError extends Exception {
    public final int code;

    public WebError(String message, int code) {
        super(message);
        this.code = code;
    }

    public WebError(Exception e, int code) {
        super(e);
        this.code = code;
    }
}
