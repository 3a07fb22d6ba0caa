package com.evsavo.player.core.exception;

/**
 * A created player could not open its source.
 */
public class InitException extends LException {
    public InitException(int code, String message) {
        super(code, message);
    }
}
