/*
 * Serves router requests to rewrite a URL for free data and returns the outcome as a JSON string
 * with keys result, origin_url, trans_url and message. buildTransformResult validates context,
 * extras and origin_url, dispatchTransform maps the target to a condition key, and
 * transformAndFill runs it through FreeDataConditionManager.transformUrl and copies the
 * FreeDataResult into the JSON.
 */
package app.common;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;

import tv.danmaku.android.log.BLog;

/**
 * 提供给外部 module 进行免流 url 转化，通过此类作为调用方处理来分发
 */
public class FreeDataUrlTransformAction implements RouteAction {

    @Override
    public Object act(RouteRequest request) {
        return buildTransformResult(request);
    }

    /**
     * 入参校验
     */
    public String buildTransformResult(RouteRequest request) {
        // Result codes: -1 for missing context or extras and for an unknown target, 4 for an empty
        // origin_url, otherwise 1 success, 2 failed, 3 IP_INVALIDE or 4 for any other type, as
        // mapped by toResultCode.
        Bundle bundle = request.extras;
        JSONObject transformResult = new JSONObject();
        if (request.context != null && bundle != null) {
            String originUrl = bundle.getString("origin_url");
            if (!TextUtils.isEmpty(originUrl)) {
                dispatchTransform(getAppContext(request.context), transformResult, bundle, originUrl);
            } else {
                BLog.e(" FreeDataUrlTransformAction : origin_url is empty!");
                putResult(transformResult, 4, "", "", "origin_url is empty");
            }
        } else {
            BLog.e("FreeDataUrlTransformAction : extras = " + request.extras + " context = " + request.context);
            putResult(transformResult, -1, "", "", "context is null or extras is null");
        }
        // Every path calls putResult once before this, so all four keys are always present.
        return transformResult.toJSONString();
    }

    private void putResult(JSONObject result, int resultCode, String originUrl, String transUrl, String message) {
        result.put("result", resultCode);
        result.put("origin_url", originUrl);
        result.put("trans_url", transUrl);
        result.put("message", message);
    }

    private int toResultCode(FreeDataResult result) {
        // A null resultType falls through to 4, the same code as an empty origin_url.
        return result.resultType == FreeDataResult.ResultType.SUCCESS ?
                1 :
                result.resultType == FreeDataResult.ResultType.FAILED ?
                        2 :
                        result.resultType == FreeDataResult.ResultType.IP_INVALIDE ?
                                3 :
                                4;
    }

    /**
     * 具体实现分发
     */
    private void dispatchTransform(Context ctx, JSONObject transformResult,
            Bundle bundle, String originUrl) {

        // Only six targets are transformable here; the order-type targets accepted by
        // FreeDataConditionAction land in the else branch with code -1. Names match
        // case-insensitively, and "music" and "column" are renamed to "bili-music" and
        // "bili-column".
        String target = bundle.getString("freedata.bundle.key.invoke.target");
        if ("music".equalsIgnoreCase(target)) {
            // 播放：音频
            transformAndFill(ctx, "bili-music", originUrl, transformResult);
        } else if ("live-watch".equalsIgnoreCase(target)) {
            // 播放：直播
            transformAndFill(ctx, "live-watch", originUrl, transformResult);
        } else if ("live-push".equalsIgnoreCase(target)) {
            // 直播推流
            transformAndFill(ctx, "live-push", originUrl, transformResult);
        } else if ("live-round".equalsIgnoreCase(target)) {
            // 播放：轮播
            transformAndFill(ctx, "live-round", originUrl, transformResult);
        } else if ("live-clipvideo".equalsIgnoreCase(target)) {
            // 播放：回放
            transformAndFill(ctx, "live-clipvideo", originUrl, transformResult);
        } else if ("column".equalsIgnoreCase(target)) {
            // 专栏
            transformAndFill(ctx, "bili-column", originUrl, transformResult);
        } else {
            putResult(transformResult, -1, originUrl, "", "no invoke target matched!");
        }
    }

    private void transformAndFill(Context ctx, String target, String originUrl, JSONObject transformResult) {
        // Blocks on FreeDataConditionManager's transform lock, so concurrent requests run one
        // after another.
        FreeDataResult result = FreeDataConditionManager.getInstance().transformUrl(ctx, target, originUrl);
        putResult(transformResult, toResultCode(result), result.originUrl, result.transUrl, result.getMessage());
    }

    /**
     * Same rule as elsewhere: Application and Service contexts pass through, and others become
     * their application context.
     */
    static Context getAppContext(Context ctx) {

        if (!(ctx instanceof Application)
                && !(ctx instanceof Service)) {
            return ctx.getApplicationContext();
        }
        return ctx;
    }
}
