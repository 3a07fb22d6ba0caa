/*
 * Records a face rectangle and forwards it to the player as the crop region, but only when the
 * editor session reports auto-focus support. The rectangle is stored either way.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.graphics.RectF;

public class RegionController extends ParamController<RectF> {
    private RectF region;

    @Override
    public void init() {
        super.init();
        region = null;
    }

    public boolean setRegion(RectF faceRect) {
        if (CaptureManager.getInstance().getPlayerController().getEditorSession().isAutoFocusSupported()) {
            CaptureManager.getInstance().getPlayerController().setCropRegion(faceRect);
        }
        region = faceRect;
        return true;
    }

    public void clearRegion() {
        region = null;
    }
}
