package com.bilibili.bbq.share.biz.item.operate;

import com.bilibili.qing.R;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import app.common.ShareHelper;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;

@Keep
public class ShieldingOperateItem extends BaseOperateItem {
    private static final String ROUTE_ACTION_SHIELD_URI = "action://share/shield";
    private Context context;
    private long upMid;
    /**
     * May be null; the handler then ignores the result but still releases its route.
     */
    private ShareHelper.ShareVisibilityListener shieldingCallback;

    public ShieldingOperateItem(Context context, long upMid, ShareHelper.ShareVisibilityListener shieldingCallback) {
        super(26);
        this.context = context;
        this.upMid = upMid;
        this.shieldingCallback = shieldingCallback;
    }

    @Override
    public void onClick(int position,
                        ShareSelectorController.ShareSelectorDialog dialog,
                        SharePlatform sharePlatform,
                        Bundle extraData,
                        int shareBgResId) {
        super.onClick(position, dialog, sharePlatform, extraData,shareBgResId);
        if(context == null){
            return;
        }
        final Bundle params = new Bundle();
        params.putLong("upMid",upMid);
        params.putString("shielding_callback", ROUTE_ACTION_SHIELD_URI);
        // The callback is registered only when the user confirms in the dialog, and is released
        // once a result arrives.
        final RouteAction shieldAction = new RouteAction() {

            @Override
            public Object act(RouteRequest request) {
                return handleShieldResult(request);
            }

            public ShareHelper.ShareVisibilityListener handleShieldResult(RouteRequest request) {
                Bundle values = request.extras;
                // Only two key values have an effect: 4 calls onShow and 8 calls onDismiss. Any
                // other value, including a missing key (read as 0), calls neither.
                final int shieldKey = values.getInt("shield_key");
                if(shieldingCallback != null){
                    if(shieldKey == 4){
                        shieldingCallback.onShow();
                    }else if(shieldKey == 8){
                        shieldingCallback.onDismiss();
                    }
                }
                // Releasing the URI after the first result makes the handler one-time. A second
                // result with no new confirmation finds no handler.
                Router.getGlobal().release(ROUTE_ACTION_SHIELD_URI);
                return null;
            }
        };

        // For a user who is not logged in, neither the dialog nor the handler is created for use,
        // so no result can reach the listener.
        if(RelationHelper.isNotLoggedIn()){
            Router.getGlobal().with(context).open("activity://bbq/login");
        }else{
            new BaseAlertDialog.Builder(context)
                    .setTitle(R.string.bbq_notification_shield_title)
                    .setMessage(R.string.bbq_notification_shield_content)
                    .setNegativeButton(R.string.bbq_notification_shield_negative, null)
                    .setPositiveButton(R.string.bbq_notification_shield_positive, (dialog1, which) -> {
                        // The handler is registered before blockFromBundle runs, so it is in place
                        // before the block request starts. Each confirmation registers it again
                        // under the same URI.
                        Router.getGlobal().openWithCallback(ROUTE_ACTION_SHIELD_URI, shieldAction);
                        RelationHelper helper = new RelationHelper();
                        helper.blockFromBundle(params,context);
                    }).createAndShow();
        }


    }
}
