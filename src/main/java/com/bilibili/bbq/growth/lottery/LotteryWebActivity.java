/*
 * Extends the web activity so that a share request from the page opens the share panel, and a
 * successful share then triggers a lottery registration call and a reload of the web content.
 * Control runs from share to the panel callback onShareSuccess, then registerBridges, the
 * registerLottery request, handleResult and finally reloadWeb. A failed request is only logged, so
 * the page is not reloaded in that case.
 */
package com.bilibili.bbq.growth.lottery;

import android.text.TextUtils;

import app.common.ShareCardItem;
import app.common.ShareResult;

import com.bilibili.api.ApiHosts;
import com.bilibili.bbq.growth.network.LotteryApiService;
import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.SharePanelLauncher;
import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.bbq.web.bean.ShareBridgeBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;

import tv.danmaku.android.log.BLog;

/**
 * 大会员抽奖页面
 */
public class LotteryWebActivity extends BBQWebActivity {

    private static final String DRAW_URL = ApiHosts.API_BASE_URL + "/app/vip-draw/v2/draw/";

    @Override
    public void share(ShareBridgeBean bean) {
        // A null bean or an empty url ends the request without showing the panel or registering.
        if (bean == null || TextUtils.isEmpty(bean.url)) {
            return;
        }
        ShareCardItem card = new ShareCardItem(bean.title, bean.content, bean.pic, bean.url, "");
        SharePanelLauncher.launch(new SharePanelConfig(this)
                .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(card) {
                    @Override
                    public void onShareSuccess(String shareMedia, ShareResult shareResult) {
                        // The wrapper's own success handling runs first, then registration.
                        // Because only onShareSuccess is overridden, a share that does not succeed
                        // never reaches registerBridges.
                        super.onShareSuccess(shareMedia, shareResult);
                        registerBridges();
                    }
                })
                .applyReportData("vip_lottery", "大会员抽奖", bean.url));
    }

    private void registerBridges() {
        ApiServiceFactory.create(LotteryApiService.class)
                .registerLottery(1)
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(com.bilibili.okretro.call.ApiCall call, GeneralResponse result) {
                        // The callback hands over the whole GeneralResponse, the type
                        // registerLottery is declared to return.
                        handleResult(result);
                    }

                    public void handleResult(GeneralResponse result) {
                        BLog.dfmt("LotteryWebActivity", "lotteryRegister...result=%s", result);
                        reloadWeb();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The error is only logged; no retry and no reload follow.
                        BLog.efmt("LotteryWebActivity", "lotteryRegister...t=%s", t.fillInStackTrace());
                    }
                });
    }
}
