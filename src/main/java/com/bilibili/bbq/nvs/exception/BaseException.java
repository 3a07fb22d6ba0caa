/*
 * Builds its message from a custom message when one is non-empty; otherwise it formats the pattern
 * with the cause's message or, when there is no cause, with the detail message. Subclasses change
 * the result by overriding the pattern or the custom message.
 */
package com.bilibili.bbq.nvs.exception;

public class BaseException extends Exception {
    public BaseException() {
        super();
    }

    public BaseException(String detailMessage) {
        super(detailMessage);
    }

    public Object[] getFormatArgs() {
        if (getCause() != null) {
            return new Object[]{getCause().getMessage()};
        }

        return new Object[]{super.getMessage()};
    }

    @Override
    public String getMessage() {
        if (getCustomMessage() != null && getCustomMessage().length() > 0) {
            return getCustomMessage();
        }

        // With the default pattern, new BaseException("x") gives "x", and an exception with
        // neither detail nor cause gives "null".
        return String.format(getFormatPattern(), getFormatArgs());
    }

    public String getCustomMessage() {
        return null;
    }

    public String getFormatPattern() {
        return "%s";
    }

}
