package com.bilibili.okretro;

/**
 * Same contract as BiliApiDataCallback, under the name some callers use.
 */
public abstract class ApiDataCallback<T> extends BiliApiDataCallback<T> {
}
