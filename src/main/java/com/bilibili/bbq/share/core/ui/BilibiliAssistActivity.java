/*
 * Runs a Bilibili share inside an activity built on BaseShareActivity and uses resume events to
 * detect a return that brought no result. launch starts it for a result, passing the share
 * parameters, configuration and platform name as Intent extras. A fresh creation arms a one-time
 * skip of the first onResume. Any later onResume with hasGetResult still false finishes the share
 * as cancelled.
 */
package com.bilibili.bbq.share.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.common.ShareHandler;
import app.common.BilibiliShare;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.param.BaseShareParam;

/**
 * 辅助 share handler
 * 记录应用启动状态
 */
public class BilibiliAssistActivity extends BaseShareActivity {

    private boolean firstResume;

    @Override
    protected ShareHandler createHandler(SocializeMedia platform, BiliShareConfiguration config) {
        return createBilibiliHandler(platform, config);
    }

    /**
     * The outcome reaches the caller's onActivityResult under requestCode, and
     * overridePendingTransition(0, 0) turns off the opening animation.
     */
    public static void launch(Activity act, BaseShareParam param, BiliShareConfiguration config, int requestCode) {
        Intent i = new Intent(act, BilibiliAssistActivity.class);
        i.putExtra("share_param", param);
        i.putExtra("share_config", config);
        i.putExtra("share_type", SocializeMedia.BILIBILI.name());
        act.startActivityForResult(i, requestCode);
        act.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation from saved state, firstResume stays false, so the next resume with no
        // result cancels at once.
        if (savedInstanceState == null) {
            firstResume = true;
        }
    }

    protected BilibiliShare createBilibiliHandler(SocializeMedia platform, BiliShareConfiguration config) {
        // Every platform other than BILIBILI gets a null handler.
        if (platform == SocializeMedia.BILIBILI) {
            return new BilibiliShare(this, config);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("BShare.bilibili.assist", String.format("act resume: isFirst(%s),hasGetResult(%s)", firstResume, this.hasGetResult));

        // first resume right after a fresh creation
        if (firstResume) {
            firstResume = false;
            return;
        }
        // share result has already been received
        if (this.hasGetResult) {
            return;
        }

        // Reached on a second or later resume with no result, for example when the user comes back
        // without the share finishing.
        Log.e("BShare.bilibili.assist", "gonna finish share with incorrect callback (cancel)");
        finishWithCancel();
    }

    @Override
    protected String getLogTag() {
        return "BShare.bilibili.assist";
    }
}
