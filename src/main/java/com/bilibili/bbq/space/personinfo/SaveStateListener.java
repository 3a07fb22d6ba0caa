/*
 * Host-side hooks for turning a save action on or off.
 */
package com.bilibili.bbq.space.personinfo;

public interface SaveStateListener {
    void onSaveEnabled();

    void onSaveDisabled();
}
