/*
 * Routes a share for share or action targets through the global router. It registers a one-shot
 * callback route, then opens the share route with the platform and callback URL added to the
 * caller's params. When the result route fires, its integer result maps 1 to success, 2 to failure
 * and anything else to cancel, and the callback route is released.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.router.RouteRequest;

import tv.danmaku.android.log.BLog;

public class OrdinaryShareInterceptor implements ShareInterceptor {

    private Context context;

    public OrdinaryShareInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandle(String platform) {
        return MediaGroups.isShareTarget(platform) || MediaGroups.isActionTarget(platform);
    }

    @Override
    public void share(final String platform, Bundle params, final ShareHelper.ShareCallback outerCallback) {
        // The callback URL is fixed, so every share call registers at the same URL; the handler
        // releases it after one result.
        final String callbackUrl = "action://share/result";
        BLog.dfmt("share.interceptor.ordinary", "register share callback: %s", callbackUrl);
        Router.getGlobal().openWithCallback(callbackUrl, new RouteAction() {
            @Override
            public Object act(RouteRequest request) {
                return handleRoute(request);
            }
            
            public Bundle handleRoute(RouteRequest request) {
                BLog.d("share.interceptor.ordinary", "receive share result!");
                Bundle extras = request.extras;
                // With no extras no callback fires, but the route is still released below.
                if (extras != null) {
                    // A missing result key reads as 0 and is reported as a cancel.
                    int result = extras.getInt("result", 0);
                    if (result == 1) {
                        if (outerCallback != null) {
                            outerCallback.onShareSuccess(platform, new ShareResult(extras));
                        }
                    } else if (result == 2) {
                        if (outerCallback != null) {
                            outerCallback.onShareFail(platform, new ShareResult(extras));
                        }
                    } else {
                        if (outerCallback != null) {
                            outerCallback.onShareCancel(platform, new ShareResult(extras));
                        }
                    }
                }
                Router.getGlobal().release(callbackUrl);
                return null;
            }
        });
        // params is changed in place, so the caller's Bundle keeps these two keys afterwards.
        params.putString("platform", platform);
        params.putString("callback_url", callbackUrl);
        Router.getGlobal().with(context).withExtras(params).open("action://share/shareto");
    }
}
