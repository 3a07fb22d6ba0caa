/*
 * Editor callbacks that allow adding more clips. On finishing an edit they route the result by
 * needMakeVideo: either EditVideoLauncher.launchForMaking followed by starting the MuxManager
 * instance, or EditVideoLauncher.launchDirectly.
 */
package com.bilibili.bbq.editor.picker.ui;

import android.content.Context;
import androidx.annotation.Keep;

import com.bilibili.bbq.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.BaseEditorCustomise;
import com.bilibili.bbq.editor.editor.EditVideoLauncher;
import com.bilibili.bbq.mux.MuxManager;

@Keep
public class EditorCustomise extends BaseEditorCustomise {

    public EditorCustomise() {
    }

    public EditorCustomise(Context context) {
        super(context);
    }

    @Override
    public boolean onEditVideoFinish(EditVideoInfo editVideoInfo) {
        // Both branches return true; launchForMaking runs before MuxManager is started.
        if (editVideoInfo.needMakeVideo()) {
            EditVideoLauncher.launchForMaking(getContext(), editVideoInfo);
            MuxManager.getInstance(getContext()).start();
        } else {
            EditVideoLauncher.launchDirectly(getContext(), editVideoInfo);
        }
        return true;
    }

    @Override
    public boolean supportClipAddMore() {
        return true;
    }
}
