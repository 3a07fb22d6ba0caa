/*
 * Implements a ShareHandler that handles every param type by copying a link to the system
 * clipboard instead of sending it to an app. All five share methods funnel into copyToClipboard,
 * which takes the param's target URL, lets a non-empty "copyLinkText" extra replace it, and shows
 * a toast on success. isAvailable always returns true and the start and end hooks do nothing.
 */
package app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.error.ShareException;
import com.bilibili.bbq.share.core.param.BaseShareParam;
import com.bilibili.bbq.share.core.param.ShareParamAudio;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamText;
import com.bilibili.bbq.share.core.param.ShareParamVideo;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;

/**
 * 拷贝链接到剪贴板
 */
public class CopyLinkShare extends ShareHandler {

    public CopyLinkShare(Activity activity, BiliShareConfiguration configuration) {
        super(activity, configuration);
    }

    @Override
    protected void shareText(ShareParamText shareParamText, Bundle extra) throws ShareException {
        copyToClipboard(shareParamText, extra);
    }

    @Override
    protected void shareImage(ShareParamImage shareParamImage, Bundle extra) throws ShareException {
        copyToClipboard(shareParamImage, extra);
    }

    @Override
    protected void shareWebPage(ShareParamWebPage shareParamWebPage, Bundle extra) throws ShareException {
        copyToClipboard(shareParamWebPage, extra);
    }

    @Override
    protected void shareAudio(ShareParamAudio shareParamAudio, Bundle extra) throws ShareException {
        copyToClipboard(shareParamAudio, extra);
    }

    @Override
    protected void shareVideo(ShareParamVideo shareParamVideo, Bundle extra) throws ShareException {
        copyToClipboard(shareParamVideo, extra);
    }

    private void copyToClipboard(BaseShareParam param, Bundle extra) {
        // Without a context there is no clipboard or toast, so the call returns silently.
        Context context = getContext();
        if (context == null) {
            return;
        }
        String copyText = param.getTargetUrl();
        // The target URL must be non-empty even when an override is supplied: target "" with
        // copyLinkText "b" shows the failure toast and copies nothing.
        if (TextUtils.isEmpty(copyText)) {
            ToastUtils.show(ForegroundTracker.getAppContext(),
                            R.string.bbq_share_sdk_share_copy_failed);
            return;
        }
        // A non-empty "copyLinkText" extra replaces the URL: target "a" with copyLinkText "b"
        // copies "b"; an empty or absent extra keeps "a".
        if (extra != null) {
            String copyTextEx = extra.getString("copyLinkText", "");
            if (!TextUtils.isEmpty(copyTextEx)) {
                copyText = copyTextEx;
            }
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // From Honeycomb on, the text goes in as plain-text ClipData with no label; older versions
        // use the legacy setText call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // The success toast sits inside the try, so a SecurityException or
                // IllegalStateException skips it; the first is swallowed silently, the second only
                // logged.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, copyText));
                Toast.makeText(context, R.string.bbq_share_sdk_share_copy, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                // ignore error
            } catch (IllegalStateException e) {
                Log.e("Clipboard", "Cannot set primary clip!", e); // ignore error
            }
        } else {
            clipboardManager.setText(copyText);
            Toast.makeText(context, R.string.bbq_share_sdk_share_copy, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public SocializeMedia getMedia() {
        return SocializeMedia.COPYLINK;
    }

    @Override
    public void onShareStart() throws Exception {
    }

    @Override
    public void onShareEnd() throws Exception {
    }

    /**
     * Copying needs no installed app, so this handler always reports itself available.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

}
