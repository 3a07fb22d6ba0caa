/*
 * Common video screen that differs from its parent only in using the opaque layout.
 */
package com.bilibili.bbq.commonvideo;

import com.bilibili.qing.R;

public class CommonVideoOpaqueActivity extends CommonVideoActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_common_video_opaque;
    }
}
