/*
 * Rewrites media and file URLs into carrier free-data URLs. transformPlayUrl and transformFileUrl
 * build a FreeDataResult holding the origin URL and stored user id, gate on UnicomServiceChecker
 * (IP for both, plus checkService for play), then call runPlayTransform or runFileTransform. Those
 * skip the network when the URL already carries the stored user id; otherwise they strip the
 * scheme and host, append signed query parameters, send a blocking GET and read resultcode,
 * errorinfo and url from the JSON reply. Every outcome is written into the shared FreeDataResult,
 * with error codes marking where it stopped.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataConfig;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.FreeDataUtils;
import com.bilibili.fd_service.unicom.UnicomTransformTracer;

import okhttp3.Request;
import okhttp3.Response;

public final class UnicomTransformManager {

    private static final String TAG = "FreeData-UnicomTransformManager";

    /**
     * Returns the result in every case; transUrl is set only when both checks pass, and an IP
     * failure marks it IP_INVALIDE.
     */
    static FreeDataResult transformPlayUrl(Context ctx, String originUrl) {

        FreeDataResult result = new FreeDataResult();
        ctx = FreeDataUtils.getAppContext(ctx);
        // 赋值原始的地址到result中
        result.originUrl = originUrl;
        // The user id is stored on result before the checks because runPlayTransform later puts
        // result.userId into the signed request.
        result.setUserId(getStoredUserIdOrDefault(ctx));

        // - 首先鉴权需要检查 ip
        if (UnicomServiceChecker.checkIp(result)) {
            // -- 再检查鉴权
            if (UnicomServiceChecker.checkService(result)) {
                result.transUrl = runPlayTransform(ctx, result);
            }

        }
        // - ip 鉴权失败
        else {
            result.resultType = FreeDataResult.ResultType.IP_INVALIDE;
        }

        return result;
    }

    /**
     * Unlike the play path, files are gated on the IP check alone, with no checkService call.
     */
    static FreeDataResult transformFileUrl(Context ctx, String originUrl) {

        FreeDataResult result = new FreeDataResult();
        ctx = FreeDataUtils.getAppContext(ctx);
        // 赋值原始的地址到result中
        result.originUrl = originUrl;
        result.setUserId(getStoredUserIdOrDefault(ctx));

        // - 首先鉴权需要检查 ip
        if (UnicomServiceChecker.checkIp(result)) {

            runFileTransform(ctx, result);
        }
        // - ip 鉴权失败
        else {
            result.resultType = FreeDataResult.ResultType.IP_INVALIDE;
        }

        return result;
    }

    /**
     * Returns the URL to use for playback and also records it, the result type and any error code
     * on result. It runs a synchronous OkHttp call, so it must not run on Android's main thread.
     */
    @SuppressLint("VisibleForTests")
    private static String runPlayTransform(Context ctx, FreeDataResult result) {

        ctx = FreeDataUtils.getAppContext(ctx);
        int resultCode = 0;
        String resultReturnCode = "0";
        // -- 开启网络请求开始转化 url
        // --- 首先检验原始视频地址的合法性
        if (TextUtils.isEmpty(result.originUrl)) {
            FreeDataConfig.getLogger().warn(TAG,
                    "media origin url = " + result.originUrl);
            result.originUrl = "";
            result.resultType = FreeDataResult.ResultType.FAILED;
            result.setErrorCode(2044);
            return result.originUrl;
        }
        // 在 url 检查用户 id
        if (FreeDataStorage.checkUserIdInUrl(ctx, result, result.originUrl)) {
            result.transUrl = result.originUrl;
            // 检验链接
            if (UnicomUrlChecker.checkUrl(result.transUrl, result)) {
                result.resultType = FreeDataResult.ResultType.SUCCESS;
            } else {
                result.resultType = FreeDataResult.ResultType.FAILED;
            }
            return result.originUrl;
        }

        try {

            // --- 取出 http/https 以后的一部分（省略掉协议头部分）
            Uri originUri = Uri.parse(result.originUrl);
            FreeDataConfig.getLogger().info(TAG, " media origin play url = %s ", originUri.toString());
            String originHost = originUri.getHost();
            String playUrl = null;
            // --- 如果是 https 协议
            if (TextUtils.equals(originUri.getScheme(), "https")) {
                playUrl = originUri.toString().replace("https://" + originHost + "/", "");
            } // --- 如果是 http 协议
            else if (TextUtils.equals(originUri.getScheme(), "http")) {
                playUrl = originUri.toString().replace("http://" + originHost + "/", "");
            } // --- 不支持的协议
            else {
                // Other schemes, or a URL with no scheme, fail with 2020 and the URL in the
                // message, and return the current transUrl without a request or trace.
                result.resultType = FreeDataResult.ResultType.FAILED;
                result.setErrorCode(2020).appendMessage(originUri.toString());
                return result.transUrl;
            }

            // --- 拼接转化 url 并计算签名
            StringBuilder prepareBuilder = new StringBuilder("if5ax/").append(playUrl).append("&");
            prepareBuilder.append("videoname=").append(ParamHolder.encodeBase64Url("normalvideo")).append("&");
            prepareBuilder.append("apptype=app").append("&");
            prepareBuilder.append("userid=").append(result.userId).append("&");
            prepareBuilder.append("userip=").append(result.checkedIp).append("&");
            prepareBuilder.append("spid=").append(ParamHolder.getOperatorId()).append("&");
            prepareBuilder.append("pid=").append(ParamHolder.getPartnerCode()).append("&");
            prepareBuilder.append("preview=1").append("&");
            prepareBuilder.append("portalid=").append(ParamHolder.getChannelId()).append("&");
            prepareBuilder.append("spip=").append(originHost).append("&");
            prepareBuilder.append("spport=").append("80");
            // spkey is the MD5 hex of the parameter string with getSignKeyHash appended; the hash
            // itself is never put in the URL, only the digest.
            String SPKey = ParamHolder.md5Hex(prepareBuilder.toString() + ParamHolder.getSignKeyHash());
            String requestUrl = "http://dir.v.wo.cn:809/" + prepareBuilder.append("&spkey=").append(SPKey).toString();
            FreeDataConfig.getLogger().info(TAG, " media transform request url = %s ", requestUrl);

            // --- 开启网络请求
            Request request = new Request.Builder().url(requestUrl).get().build();
            // A new client is built from HttpClientProvider's builder on every call; resultCode
            // keeps the HTTP status for the trace and stays 0 if the call throws first.
            Response resp = HttpClientProvider.getBuilder().build().newCall(request).execute();
            resultCode = resp.code();
            // Any failure in reading or parsing, such as a non-JSON body, lands in the catch below
            // with code 2014.
            String jsonResult = resp.body().string();
            FreeDataConfig.getLogger().info(TAG, "request result = %s ", jsonResult);

            JSONObject resultJSON = JSON.parseObject(jsonResult);
            resultReturnCode = resultJSON.getString("resultcode");
            String errorInfo = resultJSON.getString("errorinfo");
            String isVideo = resultJSON.getString("isvideo");
            String url = resultJSON.getString("url");

            // --- 转化成功时使用返回的 url
            if (TextUtils.isEmpty(errorInfo) && "0".equals(resultReturnCode)
                    && "1".equals(isVideo) && !TextUtils.isEmpty(url)) {
                result.transUrl = url;
                // --- 对转化链接做检查
                if (UnicomUrlChecker.checkUrl(result.transUrl, result)) {
                    result.resultType = FreeDataResult.ResultType.SUCCESS;
                } else {
                    result.resultType = FreeDataResult.ResultType.FAILED;
                }
            } else {
                result.resultType = FreeDataResult.ResultType.FAILED;
                result.setErrorCode(2012).appendMessage(resultJSON.toString());
            }

        } catch (Exception e) {
            result.resultType = FreeDataResult.ResultType.FAILED;
            result.setErrorCode(2014).appendMessage(e.getMessage());
            FreeDataConfig.getLogger().error(TAG, e.getMessage());
        }

        // Reached after a request attempt, whether it succeeded, was rejected or threw; the early
        // returns above skip it.
        FreeDataConfig.getTracer().trace(UnicomTransformTracer.TransformType.TYPE_VIDEO, resultCode, resultReturnCode, result);
        return result.transUrl;
    }

    /**
     * Mirrors runPlayTransform for files but returns nothing, writing everything into result, and
     * uses its own codes: 2042 for an empty URL, 2016 for a rejected reply and 2018 for an
     * exception; 2020 for unsupported schemes is shared.
     */
    private static void runFileTransform(Context ctx, FreeDataResult result) {

        ctx = FreeDataUtils.getAppContext(ctx);
        int resultCode = 0;
        String resultReturnCode = "0";
        // -- 开启网络请求开始转化 url
        // --- 首先检验原始文件地址的合法性
        if (TextUtils.isEmpty(result.originUrl)) {
            FreeDataConfig.getLogger().warn(TAG,
                    "file origin url = " + result.originUrl);
            result.originUrl = "";
            result.resultType = FreeDataResult.ResultType.FAILED;
            result.setErrorCode(2042);
            return;
        }
        // 在 url 检查用户 id
        if (FreeDataStorage.checkUserIdInUrl(ctx, result, result.originUrl)) {
            result.transUrl = result.originUrl;
            // 检验链接
            if (UnicomUrlChecker.checkUrl(result.transUrl, result)) {
                result.resultType = FreeDataResult.ResultType.SUCCESS;
            } else {
                result.resultType = FreeDataResult.ResultType.FAILED;
            }
            return;
        }

        try {

            // --- 取出 http/https 以后的一部分（省略掉协议头部分）
            Uri originUri = Uri.parse(result.originUrl);
            FreeDataConfig.getLogger().info(TAG, " origin file url = %s ", originUri.toString());
            String originHost = originUri.getHost();
            String filePath = null;
            // --- 如果是 https 协议
            if (TextUtils.equals(originUri.getScheme(), "https")) {
                filePath = originUri.toString().replace("https://" + originHost + "/", "");
            } // --- 如果是 http 协议
            else if (TextUtils.equals(originUri.getScheme(), "http")) {
                filePath = originUri.toString().replace("http://" + originHost + "/", "");
            } // --- 不支持的协议
            else {
                result.resultType = FreeDataResult.ResultType.FAILED;
                result.setErrorCode(2020).appendMessage(originUri.toString());
                return;
            }

            // --- 拼接转化 url 并计算签名
            StringBuilder prepareBuilder = new StringBuilder("if5ax/").append(filePath).append("?");
            prepareBuilder.append("apptype=app").append("&");
            prepareBuilder.append("userid=").append(result.userId).append("&");
            prepareBuilder.append("userip=").append(result.checkedIp).append("&");
            prepareBuilder.append("spid=").append(ParamHolder.getOperatorId()).append("&");
            prepareBuilder.append("pid=").append(ParamHolder.getPartnerCode()).append("&");
            prepareBuilder.append("preview=1").append("&");
            prepareBuilder.append("portalid=").append(ParamHolder.getChannelId()).append("&");
            prepareBuilder.append("spip=").append(originHost).append("&");
            prepareBuilder.append("spport=").append("80");
            String SPKey = ParamHolder.md5Hex(prepareBuilder.toString() + ParamHolder.getSignKeyHash());
            // The file request goes to a different host from the play request, with the same port
            // and signing scheme.
            String requestUrl = "http://dir1.v.wo.cn:809/" + prepareBuilder.append("&spkey=").append(SPKey).toString();
            FreeDataConfig.getLogger().info(TAG, " file transform request url = %s ", requestUrl);

            // --- 开启网络请求
            Request request = new Request.Builder().url(requestUrl).get().build();
            Response resp = HttpClientProvider.getBuilder().build().newCall(request).execute();
            resultCode = resp.code();
            String jsonResult = resp.body().string();
            FreeDataConfig.getLogger().info(TAG, "request result = %s ", jsonResult);

            JSONObject resultJSON = JSON.parseObject(jsonResult);
            resultReturnCode = resultJSON.getString("resultcode");
            String errorInfo = resultJSON.getString("errorinfo");
            String url = resultJSON.getString("url");

            // --- 转化成功时使用返回的 url
            if (TextUtils.isEmpty(errorInfo) && "0".equals(resultReturnCode)
                    && !TextUtils.isEmpty(url)) {
                result.transUrl = url;
                // --- 对转化链接做检查
                if (UnicomUrlChecker.checkUrl(result.transUrl, result)) {
                    result.resultType = FreeDataResult.ResultType.SUCCESS;
                } else {
                    result.resultType = FreeDataResult.ResultType.FAILED;
                }
            } else {
                result.resultType = FreeDataResult.ResultType.FAILED;
                result.setErrorCode(2016).appendMessage(resultJSON.toString());
            }

        } catch (Exception e) {
            result.resultType = FreeDataResult.ResultType.FAILED;
            result.setErrorCode(2018).appendMessage(e.getMessage());
            FreeDataConfig.getLogger().error(TAG, e.getMessage());
        }
        FreeDataConfig.getTracer().trace(UnicomTransformTracer.TransformType.TYPE_FILE, resultCode, resultReturnCode, result);
    }


    private static String getStoredUserIdOrDefault(Context ctx) {
        String storedUserId = FreeDataStorage.getStoredUserId(ctx);
        return TextUtils.isEmpty(storedUserId)
                ? FreeDataStorage.getStoredUserId(ctx) : storedUserId;
    }
}
