package app.common;

import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.fd_service.FreeDataResult;

/**
 * A transformed url is usable when it is an http(s) url with a host; otherwise error 2030 is
 * recorded.
 */
final class UnicomUrlChecker {
    static boolean checkUrl(String url, FreeDataResult result) {
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && !TextUtils.isEmpty(uri.getHost())) {
            return true;
        }
        result.setErrorCode(2030).appendMessage("invalid url: " + url);
        return false;
    }
}
