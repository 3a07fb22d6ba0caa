/*
 * Callback interface that delivers one path string to its implementer.
 */
package com.bilibili.bbq.editor.thumb;

public interface ThumbLoadListener {

    void onThumbLoad(String path);

}
