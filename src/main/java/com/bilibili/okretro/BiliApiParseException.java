package com.bilibili.okretro;

import java.io.IOException;

/**
 * A body that could not be read into the type its service method declares.
 */
public class BiliApiParseException extends IOException {
    public BiliApiParseException(Throwable cause) {
        super(cause);
    }
}
