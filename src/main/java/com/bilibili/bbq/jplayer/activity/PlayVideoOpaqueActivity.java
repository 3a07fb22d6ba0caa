/*
 * Reuses the whole parent play page and only swaps in another layout resource.
 */
package com.bilibili.bbq.jplayer.activity;

import com.bilibili.qing.R;

public class PlayVideoOpaqueActivity extends PlayVideoActivity {

    /** 使用不透明背景的播放页布局 */
    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_play_video_opaque;
    }
}
