/*
 * Application entry that passes a fixed delegate class name to Tinker's loader base class.
 */
package com.bilibili.bbq;

import com.tencent.tinker.loader.app.TinkerApplication;

public class MainDummyApplication extends TinkerApplication {
    public MainDummyApplication() {
        super(15, "com.bilibili.bbq.hotfix.HotfixApplicationLike");
    }
}
