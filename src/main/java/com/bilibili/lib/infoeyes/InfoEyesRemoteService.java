package com.bilibili.lib.infoeyes;

/**
 * The reporting service EventDispatcher tries first.
 */
public final class InfoEyesRemoteService extends InfoEyesService {
}
