/*
 * Turns a deep link or push payload into a URI and launches the activity that RedirectRouter maps
 * to the URI's host. The URI comes from the JMessageExtra string extra, the intent data, or JSON
 * carried in the intent data, and any callback URL found is reported. If the app was not running,
 * the main activity starts first and the target follows 100 ms later, with this activity finishing
 * 1 ms after that; otherwise it finishes at once.
 */
package com.bilibili.bbq.redirect;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.common.ForegroundTracker;
import app.common.UrlReporter;

import com.bilibili.bbq.push.huawei.HuaweiMessageActivity;
import com.bilibili.bbq.push.oppo.OppoPushInternalActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RedirectActivity extends AppCompatActivity {
    private Handler handler = new Handler();
    private boolean appAlive = false;
    private Pattern schemePattern = Pattern.compile("^[A-Za-z](?:[-A-Za-z0-9+.])*:(?://)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        List<Class> filterClasses = new ArrayList<>();
        filterClasses.add(HuaweiMessageActivity.class);
        filterClasses.add(OppoPushInternalActivity.class);
        // Queried before super.onCreate with the two listed activity classes; the result decides
        // whether the main activity must be launched ahead of the target.
        appAlive = ForegroundTracker.hasActivityOfClasses(filterClasses);
        super.onCreate(savedInstanceState);
        // True only when the target start was deferred; finishing at 101 ms lets the 100 ms post
        // run first, since onDestroy removes pending posts.
        boolean handled = routeIntent();
        if (!handled) {
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 101);
        }
    }

    private boolean routeIntent() {
        Intent intent = getIntent();

        // restart main
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
            // A launch from recents replays the old intent, so only the main activity is opened
            // and the link is not routed again.
            startActivity(RedirectRouter.createMainIntent(this));
            return false;
        }

        String uriString = intent.getDataString();
        String pushInfo = "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            pushInfo = extras.getString("JMessageExtra");
        }

        String urlCallback = null;
        Uri schemeUri = null;
        // The extra takes priority over the intent data; scheme is read before callback, so a
        // payload without n_extras.scheme throws and leaves both unset.
        if (!TextUtils.isEmpty(pushInfo)) {
            try {
                JSONObject extrasJO = new JSONObject(pushInfo).getJSONObject("n_extras");
                String scheme = extrasJO.getString("scheme");
                if (extrasJO.has("callback")) {
                    urlCallback = extrasJO.getString("callback");
                }
                // A scheme that is not URI-shaped is ignored, but a callback already read is still
                // reported.
                if (!TextUtils.isEmpty(scheme) && schemePattern.matcher(scheme).find()) {
                    schemeUri = Uri.parse(scheme);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.isEmpty(uriString)) {
            schemeUri = null;
        } else {
            boolean match = schemePattern.matcher(uriString).find();
            if (match) {
                schemeUri = intent.getData();
            } else {
                try {
                    JSONObject extrasJO = new JSONObject(uriString).getJSONObject("n_extras");
                    String scheme = extrasJO.getString("scheme");
                    if (extrasJO.has("callback")) {
                        urlCallback = extrasJO.getString("callback");
                    }
                    if (!TextUtils.isEmpty(scheme) && schemePattern.matcher(scheme).find()) {
                        schemeUri = Uri.parse(scheme);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        UrlReporter.getInstance().reportUrl(urlCallback);

        Intent mainIntent = null;
        Intent bizIntent = null;
        if (schemeUri != null) {
            try {
                String host = schemeUri.getHost();
                String query = schemeUri.getEncodedQuery();
                Map<String, String> params = parseQuery(query);

                // The app_is_died=true entry reaches the params provider; for the videoplayer host
                // it makes the target the main activity itself.
                if (!appAlive) {
                    params.put("app_is_died", "true");
                    mainIntent = RedirectRouter.createMainIntent(this);
                }
                // Null for an unknown host or failed parameter parsing, in which case only the
                // main activity, if any, is started.
                bizIntent = RedirectRouter.createIntent(this, host, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mainIntent != null && bizIntent != null) {
            ComponentName mainComponentName = mainIntent.getComponent();
            ComponentName bizComponentName = bizIntent.getComponent();
            // When both target the same class, e.g. videoplayer while the app was not running, the
            // main intent is dropped so the class is not launched twice and the target starts at
            // once.
            if (mainComponentName != null && bizComponentName != null &&
                    TextUtils.equals(bizComponentName.getClassName(), mainComponentName.getClassName())) {
                mainIntent = null;
            }
        }

        if (mainIntent != null) {
            startActivity(mainIntent);
        }
        if (bizIntent != null) {
            if (mainIntent != null) {
                final Intent deferredBizIntent = bizIntent;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(deferredBizIntent);
                    }
                }, 100);
                return true;
            } else {
                startActivity(bizIntent);
            }
        }
        return false;
    }

    /**
     * Splits the encoded query on "&" and URL-decodes names and values as UTF-8, so "+" becomes a
     * space. "a=1&b&a=3&c=1=2" gives {a=3, b="", c="1=2"}: a later duplicate wins and only the
     * first "=" splits. An empty or null query returns an empty mutable map.
     */
    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> paramMap = new HashMap<>();
        if (!TextUtils.isEmpty(query)) {
            // Get individual elements from the query string.
            for (String pair : query.split("&")) {
                // Get the parameter name and value from the key/value pair.
                int idx = pair.indexOf("=");
                String key = URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8");
                String value = idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                paramMap.put(key, value);
            }
        }
        return paramMap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending finish and the deferred target start if the activity is destroyed
        // first.
        handler.removeCallbacksAndMessages(null);
    }
}
