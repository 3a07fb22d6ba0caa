package com.evsavo.player.core.exception;

/**
 * A player or its render view could not be created.
 */
public class CreateException extends LException {
    public CreateException(int code, String message) {
        super(code, message);
    }
}
