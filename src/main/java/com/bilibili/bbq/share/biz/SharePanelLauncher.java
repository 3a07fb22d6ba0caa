/*
 * Shows a share panel built from a SharePanelConfig, then routes the panel's events back to the
 * config. launch loops over the items twice. The first pass collects the visible media into a
 * ShareConfig, which has to exist before the ShareHelper is built. The second pass hands the
 * finished ShareHelper to the items that implement CallbackBinder. The three inner classes handle
 * clicks, content and results, and the close button. For each event, an item that does not use the
 * common implementation handles it first and may let the config-wide callback run as well.
 * Tracking events are sent only when reporting is enabled.
 */
package com.bilibili.bbq.share.biz;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import app.common.ShareConfig;
import app.common.ShareDispatcher;
import app.common.ShareHelper;
import app.common.ShareResult;
import app.common.ShareUtils;

import com.bilibili.bbq.share.biz.item.BaseItem;
import com.bilibili.bbq.share.biz.item.BaseShareItem;
import com.bilibili.bbq.share.biz.item.CallbackBinder;
import com.bilibili.bbq.share.biz.item.operate.CollectOperateItem;
import com.bilibili.bbq.share.selector.ISharePlatformSelector;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

public class SharePanelLauncher {

    public static void launch(SharePanelConfig psc) {
        // With no config or no Activity, nothing is built or shown.
        if (psc == null || psc.activity == null) {
            return;
        }
        ShareConfig.Builder builder = new ShareConfig.Builder();

        SparseArray<BaseItem> items = psc.getItems();
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                // Looking an item up by keyAt(i) gives the same item as valueAt(i), because the
                // keys are unique.
                BaseItem item = items.get(items.keyAt(i));
                // Hidden types are left out of both the media list and the callback binding below.
                if (item != null && !ShareUtils.isHiddenType(item.shareType)) {
                    builder.addMedia(ShareUtils.toMedia(item.shareType));
                    // For the collect item (type 30), the panel's enabled flag is set from its
                    // current collect state.
                    if (30 == item.shareType && item instanceof CollectOperateItem) {
                        builder.setEnabled(((CollectOperateItem) item).isCollect());
                    }
                }
            }
        }

        ShareConfig config = builder.build();

        // The proxy supplies content and forwards share results. PlatformClickListener handles
        // taps on a platform, and CloseClickListener handles the close button. All three keep the
        // same config.
        ShareHelper shareHelper = new ShareHelper.Builder(psc.activity, new ShareCallbackProxy(psc))
                .setTitle(psc.title)
                .setClickListener(psc.startShowListener)
                .setDismissListener(psc.dismissListener)
                .setShareConfig(config)
                .setResultHandler(new PlatformClickListener(psc))
                .setSelectorCallback(new CloseClickListener(psc))
                .build();

        // The same filter as the first pass is used, so only items that were added to the panel
        // receive the helper.
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                BaseItem item = items.get(items.keyAt(i));
                if (item != null && !ShareUtils.isHiddenType(item.shareType)
                        && item instanceof CallbackBinder) {
                    ((CallbackBinder) item).setCallback(shareHelper);
                }
            }
        }

        shareHelper.show();
    }

    /**
     * Runs when the user taps a platform on the panel. It sends the tap to the per-type item
     * and/or operateCallback, then optionally reports it.
     */
    private static class PlatformClickListener extends ShareDispatcher {

        public PlatformClickListener(final SharePanelConfig psc) {
            setShareListener(new ShareListener() {
                @Override
                public void onShare(ShareSelectorController.ShareSelectorDialog dialog, SharePlatform channel, Bundle params, int position) {
                    if (psc != null) {
                        // The type comes from the channel's media name, and the per-type item is
                        // looked up with that same key.
                        int type = ShareUtils.typeOf(channel.mediaName);
                        BaseItem individualItem = psc.getItem(type);
                        boolean requestToCommonImplements = true;
                        // Example: an item with useCommonImplements() false whose
                        // needAdditionalExecuteOperateCommonImplements() returns false handles the
                        // click alone. If that method returns true, operateCallback runs
                        // afterwards. When there is no item, or the item uses the common
                        // implementation, only operateCallback runs.
                        if (individualItem != null && !individualItem.useCommonImplements()) {
                            individualItem.onClick(type, dialog, channel, params, position);
                            //单独实现类，选择是否需要执行业务公共统一实现
                            requestToCommonImplements = individualItem.needAdditionalExecuteOperateCommonImplements();
                        }
                        if (requestToCommonImplements && psc.operateCallback != null) {
                            psc.operateCallback.onClick(type, dialog, channel, params, position);
                        }
                        //视频分享面板点击事件上报
                        if (psc.isEnableReport()) {
                            // The report is sent whichever handler ran, with the platform's source
                            // as arg7 and its channel as arg8. Exceptions are printed and not
                            // rethrown, so a failed report cannot undo the click handling above.
                            try {
                                new TrackEvent.Builder()
                                        .setEventId("bbq.general.general.share.click")
                                        .setType(EventType.EVENT_TYPE_CLICK)
                                        .withArg5(psc.args5)
                                        .withArg6(psc.args6)
                                        .withArg7(ShareUtils.sourceOf(channel))
                                        .withArg8(ShareUtils.channelOf(channel))
                                        .withArg9(psc.args9)
                                        .build()
                                        .send();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Stands in for the ShareHelper callback. For each share type, it picks between the per-type
     * item and the config's shareCallback.
     */
    private static class ShareCallbackProxy implements ShareHelper.ShareCallback {

        private SharePanelConfig psc;

        public ShareCallbackProxy(SharePanelConfig psc) {
            this.psc = psc;
        }

        @Override
        public Bundle getShareContent(String type) {
            Bundle params = null;
            if (psc != null) {
                // The platform name is mapped to the same integer type key that the config's item
                // map uses.
                int shareType = ShareUtils.typeOf(type);
                BaseItem individualItem = psc.getItem(shareType);
                // Content comes from an overriding item first, otherwise from shareCallback. If
                // neither exists, params stays null and is returned as null.
                if (individualItem != null && !individualItem.useCommonImplements()) {
                    params = individualItem.getShareContent(type);
                } else if (psc.shareCallback != null) {
                    params = psc.shareCallback.getShareContent(type);
                }
                //list外围统一增加复制链接自定义文案的功能
                String copyLinkText = psc.getCopyLinkText();
                // Custom copy-link text is added to every returned content bundle, inside the
                // nested "params_bundle". Keys that are already in that bundle are kept. Nothing
                // is added when params is null or the text is empty.
                if (params != null && !TextUtils.isEmpty(copyLinkText)) {
                    Bundle linkParamBundle = null;
                    if (params.containsKey("params_bundle")) {
                        linkParamBundle = params.getBundle("params_bundle");
                    }
                    // This covers both a missing key and a key that maps to null; in either case a
                    // fresh nested bundle is created.
                    if (linkParamBundle == null) {
                        linkParamBundle = new Bundle();
                    }
                    linkParamBundle.putString("copyLinkText", copyLinkText);
                    params.putBundle("params_bundle", linkParamBundle);
                }
            }
            return params;
        }

        @Override
        public void onShareSuccess(String type, ShareResult result) {
            if (psc != null) {
                int shareType = ShareUtils.typeOf(type);
                BaseItem individualItem = psc.getItem(shareType);
                boolean requestToCommonImplements = true;
                // Unlike the click path, an overriding item can let shareCallback also run only if
                // it is a BaseShareItem and opts in. Any other BaseItem that overrides stops
                // shareCallback from seeing the success.
                if (individualItem != null && !individualItem.useCommonImplements()) {
                    individualItem.onShareSuccess(type, result);

                    //单独实现类，选择是否需要执行业务公共统一实现
                    requestToCommonImplements = individualItem instanceof BaseShareItem ?
                            ((BaseShareItem) individualItem).needAdditionalExecuteShareCommonImplements() : false;
                }
                if (requestToCommonImplements && psc.shareCallback != null) {
                    psc.shareCallback.onShareSuccess(type, result);
                }
            }
        }

        @Override
        public void onShareFail(String type, ShareResult result) {
            if (psc != null) {
                int shareType = ShareUtils.typeOf(type);
                BaseItem individualItem = psc.getItem(shareType);
                boolean requestToCommonImplements = true;
                // Failure follows the same rule as success: the overriding item runs first, and
                // shareCallback runs only if a BaseShareItem opts in.
                if (individualItem != null && !individualItem.useCommonImplements()) {
                    individualItem.onShareFail(type, result);

                    //单独实现类，选择是否需要执行业务公共统一实现
                    requestToCommonImplements = individualItem instanceof BaseShareItem ?
                            ((BaseShareItem) individualItem).needAdditionalExecuteShareCommonImplements() : false;
                }
                if (requestToCommonImplements && psc.shareCallback != null) {
                    psc.shareCallback.onShareFail(type, result);
                }
            }
        }

        @Override
        public void onShareCancel(String type, ShareResult result) {
            if (psc != null) {
                int shareType = ShareUtils.typeOf(type);
                BaseItem individualItem = psc.getItem(shareType);
                boolean requestToCommonImplements = true;
                // Cancel follows the same rule as success and failure.
                if (individualItem != null && !individualItem.useCommonImplements()) {
                    individualItem.onShareCancel(type, result);
                    //单独实现类，选择是否需要执行业务公共统一实现
                    requestToCommonImplements = individualItem instanceof BaseShareItem ?
                            ((BaseShareItem) individualItem).needAdditionalExecuteShareCommonImplements() : false;
                }
                if (requestToCommonImplements && psc.shareCallback != null) {
                    psc.shareCallback.onShareCancel(type, result);
                }
            }
        }
    }

    /**
     * 关闭按钮监听事件
     */
    private static class CloseClickListener implements ISharePlatformSelector.DismissListener {
        /**
         * The config is read when the close button is pressed, so the report arguments and the
         * external listener can be changed after launch.
         */
        private SharePanelConfig psc;

        public CloseClickListener(SharePanelConfig psc) {
            this.psc = psc;
        }

        @Override
        public void onDismiss() {
            if (psc != null) {
                // The close report reuses the click event id, with arg7 set to
                // ShareHelper.MODE_NONE and no arg8. It is sent before the external listener runs,
                // and a failure to send does not stop that listener.
                if (psc.isEnableReport()) {
                    //关闭按钮点击事件上报
                    try {
                        new TrackEvent.Builder()
                                .setEventId("bbq.general.general.share.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArg5(psc.args5)//页面的arg5，由外部传入
                                .withArg6(psc.args6)//页面的arg6，由外部传入
                                .withArg7(ShareHelper.MODE_NONE)
                                .withArg9(psc.args9)//页面的arg9，由外部传入
                                .build()
                                .send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //内部原始的分享面板关闭，外部自定义的关闭监听
                if (psc.activeCloseClickListener != null) {
                    psc.activeCloseClickListener.onDismiss();
                }
            }
        }
    }

}
