package com.bilibili.okretro;

/**
 * The envelope every API answer carries: code 0 is success, any other code is an error with
 * message.
 */
public class BaseResponse {
    public int code;
    public String message;
    public int ttl;
}
