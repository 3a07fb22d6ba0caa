/*
 * Reads and writes the stored free-data binding through UnicomStorageHelper, with parameter and
 * cipher helpers from ParamHolder. The user id is written encoded by saveServiceInfo and read back
 * decoded by getStoredUserId; status is kept as the strings "on" and "off". isFreeDataActive
 * combines both: a bound user and status "on".
 */
package app.common;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.storage.UnicomStorageHelper;

/**
 * 免流存储实现
 */
public final class FreeDataStorage {

    // 获取服务 id
    public static String getServiceId() {
        return ParamHolder.getCpid();
    }

    // 获取 partner id
    public static String getPartnerId() {
        return ParamHolder.getProductId();
    }

    // 加密
    public static String encodeValue(String raw) {
        return ParamHolder.encryptParam(raw);
    }

    // 解密
    public static String decodeValue(String encoded) {
        return ParamHolder.decryptParam(encoded);
    }

    /**
     * 存入联通免流业务信息
     */
    public static boolean saveServiceInfo(Context ctx, String userId, String serviceId,
            String cardType, String partnerId) {
        // Only the user id is encoded; service id, card type and partner id are stored as given,
        // and status starts as "on".
        return UnicomStorageHelper.insertInfo(getAppContext(ctx), encodeValue(userId), serviceId,
                "on", cardType, partnerId);
    }

    /**
     * 获取联通免流业务信息
     */
    static String getServiceInfo(Context ctx) {
        return UnicomStorageHelper.getInfoJson(getAppContext(ctx));
    }

    /**
     * 获取联通免流用户 id
     */
    static String getStoredUserId(Context ctx) {
        return decodeValue(UnicomStorageHelper.getColumnValue(getAppContext(ctx), "_unicom_userid"));
    }

    /**
     * 获取免流服务的状态
     */
    static boolean isServiceOn(Context ctx) {
        // Any value other than exactly "on", including a missing one, counts as off.
        return TextUtils.equals(UnicomStorageHelper.getColumnValue(getAppContext(ctx), "_service_status"),
                "on");
    }

    /**
     * 设置免流服务的状态
     */
    static boolean setServiceStatus(Context ctx, boolean turnOn) {
        return UnicomStorageHelper.updateColumn(getAppContext(ctx), "_service_status",
                turnOn ? "on" : "off");
    }

    /**
     * 获取免流卡的类型
     */
    static String getCardType(Context ctx) {
        return UnicomStorageHelper.getColumnValue(getAppContext(ctx), "_card_type");
    }

    static boolean checkUserIdInUrl(Context ctx, FreeDataResult result, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String userIdInUrl = uri.getQueryParameter("userid");
            return TextUtils.equals(userIdInUrl, getStoredUserId(ctx));
        } catch (Exception e) {
            result.setErrorCode(2004);
            result.appendMessage("check trans : ").appendMessage(e.getMessage());
            return false;
        }
    }

    /**
     * 判断流量包是否生效（用户是否绑定免流卡，免流服务是否打开）
     */
    public static boolean isFreeDataActive(Context ctx) {
        ctx = getAppContext(ctx);
        // Short-circuits, so status is only read when a user id is stored.
        return !TextUtils.isEmpty(getStoredUserId(ctx))
                && isServiceOn(ctx);
    }

    /**
     * 检查联通免流服务（只检查 IP）
     */
    public static boolean checkServiceAvailable() {
        FreeDataResult result = new FreeDataResult();
        // The FreeDataResult only collects checkIp's details and is then dropped; the caller sees
        // just the boolean.
        return UnicomServiceChecker.checkIp(result);
    }

    static Context getAppContext(Context ctx) {

        if (!(ctx instanceof Application)
                && !(ctx instanceof Service)) {
            return ctx.getApplicationContext();
        }
        return ctx;
    }
}
