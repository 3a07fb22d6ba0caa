/*
 * Shows a platform selector and routes the chosen item to a share handler. show() copies any
 * ShareConfig platform list into the builder, creates a ShareSelectorController for the bottom
 * style and displays it. A click lands in platformClickListener, which calls share() for the
 * item's media name and, for recognised names, also forwards the click to the builder's
 * ShareDispatcher and usually closes the selector. share() asks the ShareCallback for a Bundle,
 * and dispatch() passes it to the first interceptor that accepts the name.
 */
package app.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.selector.ISharePlatformSelector;
import com.bilibili.bbq.share.selector.ShareSelectorController;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.SharePlatformView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * ShareHelper封装
 */
public final class ShareHelper {
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;
    private ISharePlatformSelector selector;
    private Builder builder;
    /**
     * dispatch checks these in insertion order; the constructor adds only an
     * OrdinaryShareInterceptor for the builder's activity.
     */
    private List<ShareInterceptor> handlers = new ArrayList<>();

    private ShareHelper(Builder builder) {
        this.builder = builder;
        this.handlers.add(new OrdinaryShareInterceptor(builder.activity));
    }

    /**
     * syncPlatforms has to run before selector.show, since show receives builder.platforms and the
     * sync replaces that list's contents.
     */
    public void show() {
        checkBuilder();
        syncPlatforms();
        createSelector(builder.shareConfig, builder.style, builder.dismissListener, builder.clickListener);
        selector.show(builder.title, builder.style, builder.platforms);
    }

    /**
     * Clears and refills the builder's list in place rather than swapping the reference; with no
     * ShareConfig, or a config whose platforms is null, the defaults from
     * SharePlatform.getAvailablePlatforms() stay.
     */
    private void syncPlatforms() {
        if (builder.shareConfig != null && builder.shareConfig.platforms != null) {
            builder.platforms.clear();
            builder.platforms.addAll(builder.shareConfig.platforms);
        }
    }

    private void checkBuilder() {
        if (builder == null) {
            throw new IllegalStateException("place first create Builder !!!");
        }
    }

    /**
     * Only the BOTTOM style creates a selector. Because selector is only ever assigned a
     * ShareSelectorController here, the condition holds on each call and every show() builds a new
     * controller; other styles leave selector as it was.
     */
    private void createSelector(ShareConfig config, ISharePlatformSelector.Style style, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener clickListener) {
        checkBuilder();

        if (style == ISharePlatformSelector.Style.BOTTOM) {
            if (selector == null || selector instanceof ShareSelectorController) {
                selector = new ShareSelectorController(builder.activity,config,
                        platformClickListener, dismissListener, clickListener, builder.selectorCallback);
            }
        }
    }
    /**
     * 点击事件
     */
    private ISharePlatformSelector.OnItemClickListener platformClickListener = new ISharePlatformSelector.OnItemClickListener() {
        // getShareContent is called here and again inside share(), so the callback is asked twice
        // per click, and the Bundle from this first call goes to resultHandler even when it is
        // null. onPlatformSelected runs for every click before the name chooses a dispatcher
        // branch.
        @Override
        public void onItemClick(ShareSelectorController.ShareSelectorDialog dialog, SharePlatformView view, SharePlatform platform, int pos) {
            Bundle bundle = builder.shareCallback.getShareContent(platform.mediaName);
            onPlatformSelected(platform);
            // BILIBILI is tested in its own if rather than in the chain below, so after this
            // branch the chain still runs but matches none of its names.
            if (platform.mediaName.equals(SocializeMedia.BILIBILI.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            }

            // Each recognised name forwards the click to resultHandler when one is set and then
            // dismisses the selector; a name outside this list gets only the share() call above.
            if (platform.mediaName.equals(SocializeMedia.WEIXIN.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.WEIXIN_MONMENT.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.QQ.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.QZONE.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.SINA.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.COPYLINK.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.REPREPORTORT.getName())){
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.SHIELDING.getName())){
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.DELETE.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.NOINTERESTED.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.SAVELOCAL.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.LIVEWALLPAPER.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.DEBUGPANEL.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if (platform.mediaName.equals(SocializeMedia.QRCODE.getName())) {
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
                dismissSelector();
            } else if(platform.mediaName.equals(SocializeMedia.COLLECT.getName())){
                if (builder.resultHandler != null) {
                    builder.resultHandler.dispatch(dialog,platform,bundle,pos);
                }
            }
        }
    };

    /**
     * Does nothing when no selector has been created.
     */
    private void dismissSelector() {
        if (selector != null) {
            selector.dismiss();
        }
    }

    public void onPlatformSelected(SharePlatform platform) {
        share(platform.mediaName);
    }

    /**
     * A null Bundle from getShareContent ends the share here with only a log line, and nothing is
     * dispatched.
     */
    public void share(String medianame) {
        checkBuilder();
        Bundle bundle = builder.shareCallback.getShareContent(medianame);
        if (bundle == null) {
            BLog.d("ShareHelperV2", "empty share params");
            return;
        }
        dispatch(medianame, bundle);
    }

    /**
     * Hands the share to the first interceptor whose canHandle accepts name and stops there; if
     * none accepts, nothing happens. The builder's ShareCallback is passed along to that
     * interceptor.
     */
    public void dispatch(String name, Bundle data) {
        checkBuilder();
        for (ShareInterceptor handler : handlers) {
            if (handler.canHandle(name)) {
                handler.share(name, data, builder.shareCallback);
                break;
            }
        }
    }

    /**
     * Collects everything ShareHelper reads. The defaults are an empty title, the list from
     * SharePlatform.getAvailablePlatforms() and the BOTTOM style; the Activity and ShareCallback
     * come through the constructor, while the listeners, dispatcher and ShareConfig stay null
     * unless set.
     */
    public static class Builder {
        String title = "";
        List<SharePlatform> platforms = SharePlatform.getAvailablePlatforms();
        ISharePlatformSelector.Style style = ISharePlatformSelector.Style.BOTTOM;
        DialogInterface.OnDismissListener dismissListener;
        private ShareCallback shareCallback;
        public ISharePlatformSelector.DismissListener selectorCallback;
        public ShareConfig shareConfig;
        DialogInterface.OnClickListener clickListener;
        private Activity activity;
        private ShareDispatcher resultHandler;

        public Builder(Activity activity, ShareCallback callback) {
            this.activity = activity;
            this.shareCallback = callback;
        }

        public Builder setShareConfig(ShareConfig config) {
            this.shareConfig = config;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setSelectorCallback(ISharePlatformSelector.DismissListener callback) {
            this.selectorCallback = callback;
            return this;
        }

        public Builder setResultHandler(ShareDispatcher handler) {
            this.resultHandler = handler;
            return this;
        }

        public Builder setClickListener(DialogInterface.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public ShareHelper build() {
            return new ShareHelper(this);
        }
    }

    public interface ShareVisibilityListener {
        void onShow();

        void onDismiss();
    }

    /**
     * getShareContent supplies the Bundle for a media name, and returning null stops share() for
     * that name.
     */
    public interface ShareCallback {
        Bundle getShareContent(String medianame);

        void onShareCancel(String medianame, ShareResult result);

        void onShareSuccess(String medianame, ShareResult result);

        void onShareFail(String medianame, ShareResult result);
    }

}
