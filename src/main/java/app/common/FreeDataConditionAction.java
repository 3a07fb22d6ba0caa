/*
 * Answers router requests asking whether free-data conditions hold for a caller's feature. act
 * passes the request to handleCondition, which checks context and extras, swaps the context for an
 * application-level one and lets isTargetEnabled map the bundle's target string to a condition
 * key. Play-style targets go to FreeDataConditionManager.isPlayEnabled, and the web, painting,
 * easter-egg and upload targets go to isOrderEnabled; the answer comes back as a Boolean.
 */
package app.common;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;

import tv.danmaku.android.log.BLog;

/**
 * 提供给外部 module 获取免流相关条件，通过此类作为调用方处理来分发
 */
public class FreeDataConditionAction implements RouteAction {

    private static final String TAG = "FreeDataConditionAction";

    @Override
    public Object act(RouteRequest request) {
        // The Boolean is returned as the router's Object result and is never null.
        return handleCondition(request);
    }

    /**
     * 入参校验
     */
    public Boolean handleCondition(RouteRequest request) {
        // Defaults to false, so a null context returns false with no log, and null extras return
        // false after a warning.
        boolean result = false;
        if (request.context != null) {
            if (request.extras != null) {
                result = isTargetEnabled(resolveAppContext(request.context), request.extras);
            } else {
                BLog.w(TAG, "RouterParams extras is null, you should set invoke target param !");
            }
        }
        return result;
    }

    /**
     * 具体实现分发
     */
    private static boolean isTargetEnabled(Context ctx, Bundle bundle) {
        // Matching is case-insensitive, so "Music" also hits the first branch; a missing key gives
        // null, which matches nothing and falls through to the error log.
        String target = bundle.getString("freedata.bundle.key.invoke.target");
        // The six play-style targets go to isPlayEnabled; FreeDataConditionChecker.isConditionMet
        // has no branch for "live-push" or "bili-column", so those two come back false.
        if ("music".equalsIgnoreCase(target)) {
            // 播放：音频
            return FreeDataConditionManager.getInstance()
                    .isPlayEnabled(ctx, "bili-music");
        } else if ("live-watch".equalsIgnoreCase(target)) {
            // 播放：直播
            return FreeDataConditionManager.getInstance()
                    .isPlayEnabled(ctx, "live-watch");
        } else if ("live-push".equalsIgnoreCase(target)) {
            // 直播推流
            return FreeDataConditionManager.getInstance()
                    .isPlayEnabled(ctx, "live-push");
        } else if ("live-round".equalsIgnoreCase(target)) {
            // 播放：轮播
            return FreeDataConditionManager.getInstance()
                    .isPlayEnabled(ctx, "live-round");
        } else if ("live-clipvideo".equalsIgnoreCase(target)) {
            // 播放：回放
            return FreeDataConditionManager.getInstance()
                    .isPlayEnabled(ctx, "live-clipvideo");
        } else if ("column".equalsIgnoreCase(target)) {
            // 专栏
            return FreeDataConditionManager.getInstance()
                    .isPlayEnabled(ctx, "bili-column");
        } else if ("web-bangumi-review".equalsIgnoreCase(target)) {
            // From here on the targets use isOrderEnabled, whose checker ignores the target name,
            // so all seven give the same answer: available plus an order type of U_CARD_22,
            // U_CARD_33 or U_CARD_66.
            return FreeDataConditionManager.getInstance()
                    .isOrderEnabled(ctx, "web-bangumi-review");
        } else if ("web-column".equalsIgnoreCase(target)) {
            return FreeDataConditionManager.getInstance()
                    .isOrderEnabled(ctx, "web-column");
        } else if ("web-upper".equalsIgnoreCase(target)) {
            return FreeDataConditionManager.getInstance()
                    .isOrderEnabled(ctx, "web-upper");
        } else if ("web-vip-mall".equalsIgnoreCase(target)) {
            return FreeDataConditionManager.getInstance()
                    .isOrderEnabled(ctx, "web-vip-mall");
        } else if ("painting".equalsIgnoreCase(target)) {
            return FreeDataConditionManager.getInstance()
                    .isOrderEnabled(ctx, "bili-painting");
        } else if ("search-easter-egg".equalsIgnoreCase(target)) {
            return FreeDataConditionManager.getInstance()
                    .isOrderEnabled(ctx, "search-easter-egg");
        } else if ("upper-upload".equalsIgnoreCase(target)) {
            return FreeDataConditionManager.getInstance()
                    .isOrderEnabled(ctx, "upper-upload");
        }
        BLog.e(TAG, "no invoke target matched!");
        return false;
    }

    /**
     * Application and Service contexts are returned unchanged; any other kind, such as an
     * Activity, is swapped for its application context, so a short-lived context is not handed
     * downstream.
     */
    private static Context resolveAppContext(Context ctx) {
        if (!(ctx instanceof Application)
                && !(ctx instanceof Service)) {
            return ctx.getApplicationContext();
        }
        return ctx;
    }
}
