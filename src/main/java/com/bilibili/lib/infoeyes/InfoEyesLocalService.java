package com.bilibili.lib.infoeyes;

/**
 * The reporting service EventDispatcher falls back to when the remote one cannot start.
 */
public final class InfoEyesLocalService extends InfoEyesService {
}
