/*
 * Keeps one loader per share-client name and, before each share, rebuilds a BiliShareConfiguration
 * from share_config.json and hands it to that name's ShareClient. The asset is parsed on first
 * use, and afterwards the static cachedConfig is reused by every loader. buildConfiguration turns
 * the qq, sina and wechat sections into a new configuration and copies image settings from the
 * previously held one. setConfiguration only matters as the source for that rebuild, because share
 * overwrites the field.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.ShareClient;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.listener.ShareListener;
import com.bilibili.bbq.share.core.param.BaseShareParam;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

class ShareConfigLoader {
    private String name;
    /**
     * Static, so the parsed JSON is shared by all loaders; it stays null until a parse succeeds.
     */
    private static JSONObject cachedConfig;
    private BiliShareConfiguration configuration;

    /**
     * Holds one loader per name, and entries are never removed.
     */
    private static final Map<String, ShareConfigLoader> loaders = new HashMap<>();

    /**
     * Throws IllegalArgumentException for a null or empty name. The map is checked again inside
     * synchronized(loaders) before a loader is created, so callers racing on the same name put
     * only one loader in the map.
     */
    public static ShareConfigLoader forName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name can not be empty");
        }
        ShareConfigLoader loader = loaders.get(name);
        if (loader == null) {
            synchronized (loaders) {
                loader = loaders.get(name);
                if (loader == null) {
                    loader = new ShareConfigLoader(name);
                    loaders.put(name, loader);
                }
            }
        }

        return loader;
    }

    private ShareConfigLoader(String name) {
        this.name = name;
    }

    public void setConfiguration(BiliShareConfiguration configuration) {
        this.configuration = configuration;
    }

    public void share(
            Activity activity,
            SocializeMedia platform,
            BaseShareParam params,
            Bundle optional,
            ShareListener callback) {
        ShareClient instance = ShareClient.get(name);
        // The configuration is rebuilt before it is set on the client, so the client receives the
        // fresh object; passing the current field as the source carries its default image, cache
        // path and downloader into the rebuilt one.
        applyConfiguration(activity.getApplicationContext(), configuration);
        instance.setConfiguration(configuration);
        instance.share(activity, platform, params, optional, callback);

    }

    /**
     * Both branches replace this.configuration, so when the asset yields no data the field becomes
     * null.
     */
    private void applyConfiguration(Context context, BiliShareConfiguration configuration) {
        if (cachedConfig != null) {
            this.configuration = buildConfiguration(context, configuration, cachedConfig);
        } else {
            this.configuration = loadFromAssets(context, configuration);
        }
    }

    private BiliShareConfiguration loadFromAssets(Context context, BiliShareConfiguration configuration) {
        InputStream inputStream = null;
        try {
            AssetManager assets = context.getAssets();
            inputStream = assets.open("share_config.json");
            // read json from asset file
            int size = inputStream.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                size = inputStream.read(buffer);
                if (size > 0) {
                    String str = new String(buffer, 0, size, Charset.forName("UTF-8"));
                    JSONObject json = new JSONObject(str);
                    BLog.dfmt("BShare.client.wrapper", "share config from asset: %s", json.toString());
                    // The JSON is cached only after it parses, so a failed attempt makes the next
                    // share read the asset again.
                    cachedConfig = json;
                    return buildConfiguration(context, configuration, cachedConfig);
                }
            }

        } catch (FileNotFoundException ignored) {
            // A missing asset reaches the caller of share as an IllegalArgumentException.
            throw new IllegalArgumentException("Oh shit, bro. Are you forget to add 'share_config.json' file to the assets file folder");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("the content of share_config.json file is unCorrect");
        } finally {
            // Runs on every exit, including both catches that rethrow.
            IoUtils.closeQuietly(inputStream);
        }

        return null;
    }

    /**
     * config must contain the qq, sina and wechat objects, and a key missing inside them reads as
     * an empty string through optString; for example,
     * {'qq':{'appId':'a'},'sina':{'appKey':'k'},'wechat':{'appId':'w'}} gives qq a, sina k with an
     * empty redirectUrl and scope, and wechat w.
     */
    private BiliShareConfiguration buildConfiguration(Context context, BiliShareConfiguration src, JSONObject config) {
        // create BiliShareConfiguration object
        JSONObject qq = config.optJSONObject("qq");
        String qqAppId = qq.optString("appId");

        JSONObject sina = config.optJSONObject("sina");
        String sinaAppKey = sina.optString("appKey");
        String redirectUrl = sina.optString("redirectUrl");
        String scope = sina.optString("scope");

        JSONObject wechat = config.optJSONObject("wechat");
        String wechatAppId = wechat.optString("appId");

        // With a source, the app ids come from the JSON while the default image, cache path and
        // downloader are copied from src; without one, only a FrescoImageDownloader is set besides
        // the ids.
        if (src != null) {
            BLog.d("BShare.client.wrapper", "clone and apply src configuration");
            return new BiliShareConfiguration.Builder(context)
                    .qq(qqAppId)
                    .sina(sinaAppKey, redirectUrl, scope)
                    .wechat(wechatAppId)
                    .defaultShareImage(src.getDefaultShareImage())
                    .imageCachePath(src.getImageCachePath(context))
                    .imageDownloader(src.getImageDownloader())
                    .build();
        } else {
            BLog.d("BShare.client.wrapper", "create default configuration");
            return new BiliShareConfiguration.Builder(context)
                    .qq(qqAppId)
                    .sina(sinaAppKey, redirectUrl, scope)
                    .wechat(wechatAppId)
                    .imageDownloader(new FrescoImageDownloader())
                    .build();
        }
    }
}
