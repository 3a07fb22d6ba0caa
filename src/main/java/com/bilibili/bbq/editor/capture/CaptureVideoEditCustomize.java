/*
 * Editor customization for captured videos: when editing finishes it either closes without
 * rendering or starts a render and the mux manager, and it reports that more clips cannot be
 * added.
 */
package com.bilibili.bbq.editor.capture;

import android.content.Context;
import androidx.annotation.Keep;

import com.bilibili.bbq.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.BaseEditorCustomise;
import com.bilibili.bbq.editor.editor.EditVideoLauncher;
import com.bilibili.bbq.mux.MuxManager;

@Keep
public class CaptureVideoEditCustomize extends BaseEditorCustomise {

    public CaptureVideoEditCustomize() {
        super();
    }

    public CaptureVideoEditCustomize(Context context) {
        super(context);
    }

    @Override
    public boolean onEditVideoFinish(EditVideoInfo editVideoInfo) {
        // Both branches return true, so the finish is reported as handled here; the mux manager is
        // started only after the make-video launch has been requested.
        if (!editVideoInfo.needMakeVideo()) {
            EditVideoLauncher.finishWithoutMakeVideo(getContext(), editVideoInfo);
        } else {
            EditVideoLauncher.startMakeVideo(getContext(), editVideoInfo);
            MuxManager.getInstance(getContext()).start();
        }
        return true;
    }

    @Override
    public boolean supportClipAddMore() {
        return false;
    }
}
