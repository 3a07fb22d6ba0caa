/*
 * Pauses the shared ImageLoader while a RecyclerView is being dragged or is settling, and resumes
 * it once scrolling goes idle.
 */
package com.bilibili.lib.image;

import androidx.recyclerview.widget.RecyclerView;

public class ImagePauseOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case 0: // idle
                ImageLoader.getInstance().resume();
                break;
            default:
                ImageLoader.getInstance().pause();
                break;
        }
    }
}
