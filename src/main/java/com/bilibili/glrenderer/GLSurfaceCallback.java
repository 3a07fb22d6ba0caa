/*
 * Lifecycle callbacks a render thread calls for its surface and on exit.
 */
package com.bilibili.glrenderer;

/**
 * 自定义GLSurfaceView是，提供的回调
 */
public  interface  GLSurfaceCallback {
    public void onSurfaceCreated();
    public void onSurfaceChanged(int width, int height);
    public boolean onThreadExit();
}
