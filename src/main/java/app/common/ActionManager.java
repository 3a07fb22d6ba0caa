/*
 * Routes an "action" extra to a resolver. The extra must parse as a URI with scheme "action", its
 * authority selects a registered resolver class, and its query parameters are copied into a map. A
 * new resolver instance is created on every call and given the context, the raw extras and that
 * map. Any exception from creating or running it is logged, not thrown.
 */
package app.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class ActionManager {

    private static final Map<String, Class<? extends ActionResolver>> resolvers;

    static {
        resolvers = new HashMap<String, Class<? extends ActionResolver>>();
        resolvers.put("videoupload", VideoUploadResolver.class);
    }

    public static void handleAction(Context context, Map<String, Object> extras) {
        BLog.dfmt("ActionManager", "handleActionEvent...context=%s, params=%s", context, extras);
        if (extras == null || !extras.containsKey("action"))
            return;

        String action = (String) extras.get("action");
        if (TextUtils.isEmpty(action))
            return;
        Uri uri = Uri.parse(action);
        // scheme invalid...
        if (!"action".equals(uri.getScheme()))
            return;
        // no need handle...
        String authority = uri.getAuthority();
        // Authorities without a registered class stop here, so with the single entry above only
        // "videoupload" goes further.
        if (!resolvers.containsKey(authority))
            return;
        // extra query params...
        Map<String, String> queryParams = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            queryParams.put(key, uri.getQueryParameter(key));
        }
        Class<? extends ActionResolver> clazz = resolvers.get(authority);
        if (clazz != null) {
            try {
                ActionResolver resolver = clazz.newInstance();
                resolver.resolve(context, extras, queryParams);
            } catch (Exception e) {
                BLog.wfmt("ActionManager", "e=%s", e.fillInStackTrace());
            }
        }

    }
}
