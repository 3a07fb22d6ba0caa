/*
 * Formats its message with a business-error prefix ahead of the cause or detail message, unless a
 * custom message is set.
 */
package com.bilibili.bbq.nvs.exception;

public class BusiException extends BaseException {
    public BusiException() {
        super();
    }

    public BusiException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String getMessage() {
        if (getCustomMessage() != null && getCustomMessage().length() > 0) {
            return getCustomMessage();
        }

        return String.format(getFormatPattern(), getFormatArgs());
    }

    @Override
    public String getCustomMessage() {
        return null;
    }

    @Override
    public String getFormatPattern() {
        // For new BusiException("timeout"), the message is this prefix followed by timeout.
        return "业务异常,原因：%s";
    }

}
