/*
 * Supplies the editorv2 module's tables: eight creator-side activity routes and an empty action
 * table. It is registered under DEFAULT_VERSION with no handler.
 */
package com.bilibili.lib.router;

/**
 * Route table of the editorv2 module: the creator's screens and actions (activity://editor/..., action://editor/..., activity://bbq/draft).
 */
public class ModuleEditorv2 extends Module {
    public ModuleEditorv2() {
        super("editorv2", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme,
                        "activity://editor/cloud/", com.bilibili.bbq.editor.capture.CloudVideoSelectActivity.class,
                        "activity://editor/capture/", com.bilibili.bbq.editor.capture.CaptureActivity.class,
                        "activity://editor/video-editor/", com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity.class,
                        "activity://bbq/editor/draft", com.bilibili.bbq.editor.draft.EditDraftListActivity.class,
                        "activity://editor/theme/template", com.bilibili.bbq.editor.template.view.TemplateChooseListActivity.class,
                        "activity://editor/theme/template/picker", com.bilibili.bbq.editor.template.picker.view.TemplateMediaPickActivity.class,
                        "activity://editor/media-picker/", com.bilibili.bbq.editor.mediapicker.ui.MediaPickerActivity.class,
                        "activity://editor/cloud-media-clip/", com.bilibili.bbq.editor.clip.MediaClipActivity.class);
            case "action":
                // This module lists no action routes.
                return new RouteTable(scheme);
            default:
                return null;
        }
    }
}
