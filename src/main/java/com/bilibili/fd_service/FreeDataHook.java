/*
 * Interface with no methods; Config only stores one, and Builder always passes null for it.
 */
package com.bilibili.fd_service;

public interface FreeDataHook {
}
