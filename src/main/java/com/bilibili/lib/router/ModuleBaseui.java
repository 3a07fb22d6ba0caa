package com.bilibili.lib.router;

/**
 * Route table of the baseui module: the shared screens and helpers (image picker and viewer, action://helper/...).
 */
public class ModuleBaseui extends Module {
    public ModuleBaseui() {
        super("baseui", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme);
            case "action":
                return new RouteTable(scheme,
                        "action://helper/picker", com.bilibili.bbq.baseui.avatar.picker.MediaPickerActivity.PickerRoute.class);
            default:
                return null;
        }
    }
}
