package com.evsavo.player.core.exception;

/**
 * A player failure with its numeric code (1000 view, 1100 player creation, 2000 open).
 */
public class LException extends Exception {
    private final int code;

    public LException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + code + "): " + getMessage();
    }
}
