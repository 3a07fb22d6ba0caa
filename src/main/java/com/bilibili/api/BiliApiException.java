/*
 * Checked exception for API failures that can carry a numeric error code alongside its message.
 */
package com.bilibili.api;

public class BiliApiException extends Exception {
    private static final long serialVersionUID = -4032549134925259473L;
    /**
     * Stays -1 unless the two-argument constructor supplies a code.
     */
    public int mCode = -1;

    public BiliApiException() {
        super();
    }

    public BiliApiException(String detailMessage) {
        super(detailMessage);
    }

    public BiliApiException(int mCode,String detailMessage) {
        super(detailMessage);
        this.mCode = mCode;
    }

}
