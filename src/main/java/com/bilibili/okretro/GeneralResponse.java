package com.bilibili.okretro;

/**
 * The envelope {code, message, data} with its payload typed.
 */
public class GeneralResponse<T> extends BaseResponse {
    public T data;
}
