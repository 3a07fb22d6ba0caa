/*
 * Singleton for push work. It registers the device's push id through PushRegistrar, turns incoming
 * push events into a local broadcast or into action handling, and opens a notification's target.
 * After launching that target, it reports the route's callback URL through UrlReporter.
 */
package app.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.bbq.splash.SplashActivity;
import app.common.ApiCallback;

import java.util.Map;

public class PushDispatcher {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PushDispatcher instance;

    private PushRegistrar registrar;
    /**
     * Set only on a successful response; after a failure it stays false so the next call tries
     * again.
     */
    private boolean registered;

    private PushDispatcher() {
        registered = false;
        registrar = new PushRegistrar();
    }

    public static PushDispatcher getInstance() {
        if (instance == null) {
            synchronized (PushDispatcher.class) {
                if (instance == null) {
                    instance = new PushDispatcher();
                }
            }
        }
        return instance;
    }

    public void register(String registerId, boolean force) {
        // force sends again even after a success; PushRegistrar still drops a call while an
        // earlier request is in flight.
        if (registered == false || force) {
            registrar.register(registerId, new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void data) {
                    registered = true;
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    public void handleEvent(Context context, String eventType, Map<String, Object> data) {
        // "red_alter" sends a package-local broadcast that asks for a red-dot refresh; "action"
        // passes data to ActionManager; other event types are ignored.
        if ("red_alter".equals(eventType)) {
            Intent intent = new Intent("bbq.broadcast.USER_CENTER_REDDOT");
            intent.putExtra("refresh", 1);
            intent.setPackage(context.getPackageName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if ("action".equals(eventType)) {
            try {
                ActionManager.handleAction(context, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openScheme(Context context, SchemeRoute url) {
        if (!TextUtils.isEmpty(url.scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.scheme));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starts the intent only if some activity resolves the URI, which avoids
            // ActivityNotFoundException for an unknown scheme.
            ComponentName resolveInfo = intent.resolveActivity(context.getPackageManager());
            if (resolveInfo != null) {
                context.startActivity(intent);
            }
        } else {
            // With no scheme, the splash screen is launched as a launcher entry; NEW_TASK is
            // needed when the context is not an activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(context.getPackageName(), SplashActivity.class.getName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
        // The callback is reported in every case, even when no activity matched the scheme;
        // UrlReporter drops empty and repeated URLs.
        UrlReporter.getInstance().reportUrl(url.callback);
    }

}
