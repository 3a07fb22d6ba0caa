package com.bilibili.lib.mod.exception;

/** A failure of a resource pack task, with the numeric code that is reported and passed to listeners. */
public class ModException extends Exception {

    private final int code;

    public ModException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ModException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return "code " + code + ": " + super.getMessage();
    }
}
