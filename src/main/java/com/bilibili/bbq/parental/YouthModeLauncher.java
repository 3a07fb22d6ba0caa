/*
 * Opens the in-app youth-mode web page through the global router, either at its entry view or at
 * its close view, and exposes the entry view as a route action. Both entry points send the page's
 * URL to the same parental activity route.
 */
package com.bilibili.bbq.parental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.api.ApiHosts;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;

public final class YouthModeLauncher {

    /**
     * The close variant is the same page with a "#/close" fragment.
     */
    private static final String YOUTH_URL = ApiHosts.API_BASE_URL + "/app/youth/?navhide=1";
    private static final String YOUTH_CLOSE_URL = ApiHosts.API_BASE_URL + "/app/youth/?navhide=1#/close";

    /**
     * A null context opens nothing; any context that is not an Activity gets
     * FLAG_ACTIVITY_NEW_TASK so it can start the activity.
     */
    public static void openYouthPage(Context ctx) {
        if (ctx != null) {
            Router.RouteRequest builder = Router
                    .getGlobal()
                    .withString("title", "")
                    .setUri(Uri.parse(YOUTH_URL))
                    .setContext(ctx);
            if (!(ctx instanceof Activity)) {
                builder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            builder.open("activity://bbq/parental");
        }
    }

    public static void openYouthClosePage(Context ctx) {
        if (ctx != null) {
            Router.RouteRequest builder = Router
                    .getGlobal()
                    .withString("title", "")
                    .setUri(Uri.parse(YOUTH_CLOSE_URL))
                    .withBoolean("isClosePage", true)
                    .setContext(ctx);
            if (!(ctx instanceof Activity)) {
                builder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            builder.open("activity://bbq/parental");
        }
    }

    /** action://enableParentalControl, the settings screen's teenager row: opens the youth page. */
    public static final class EnableParentalControlAction implements RouteAction<Void> {
        @Override
        public Void act(RouteRequest request) {
            // Uses the request's own context and returns null, since the action has no result.
            openYouthPage(request.context);
            return null;
        }
    }
}
