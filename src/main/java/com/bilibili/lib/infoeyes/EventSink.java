package com.bilibili.lib.infoeyes;

/**
 * Where recorded events gather before they are posted.
 */
public interface EventSink {
    void add(InfoEyesEvent event);

    void clear();
}
