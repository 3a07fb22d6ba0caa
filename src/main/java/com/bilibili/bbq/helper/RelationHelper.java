/*
 * Sends follow, unfollow, blacklist-add and blacklist-remove requests to one relation endpoint and
 * reports each outcome through a single ActionListener. A busy flag allows only one request per
 * helper at a time; calls made while one is pending are dropped without any callback. As a route
 * handler, it asks for confirmation, blacklists the user named in the route extras, and then
 * routes a result code to a callback URI. The static helpers interpret a relation bit field in
 * which bit value 1 marks following, and the value 2 combined with it selects a different text and
 * state.
 */
package com.bilibili.bbq.helper;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bilibili.base.AppContext;
import common.ApiCall;
import app.common.ErrorLogger;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BbqDialog;
import com.bilibili.lib.router.RouteHandler;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.BiliApiDataCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceGenerator;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class RelationHelper implements RouteHandler {
    /**
     * Set before each request and cleared in onModifyResult, in onError, and in isCancel when no
     * listener is present.
     */
    private boolean busy = false;
    private ActionListener listener;
    private RelationApi api = ServiceGenerator.createService(RelationApi.class);

    public interface ActionListener {
        void onActionError(int action, int code, String message);

        void onResult(int action, long upMid, int state);
    }

    /**
     * Tests only the lowest bit: 3 gives true and 2 gives false.
     */
    public static boolean hasFollowFlag(int i) {
        return (i & 1) != 0;
    }

    @Override
    public Object handle(RouteRequest routeRequest) {
        return handleRouter(routeRequest);
    }

    @Keep
    public static class RelationModifyBean {
        @JSONField(name = "follow_state")
        public int attention;
    }

    public RelationHelper setListener(ActionListener actionListener) {
        this.listener = actionListener;
        return this;
    }

    /**
     * Once the listener is cleared, ModifyCallback.isCancel reports true for any pending call and
     * also clears busy.
     */
    public void reset() {
        this.busy = false;
        this.listener = null;
    }

    public void follow(long j) {
        // Sends svid 0 and an empty query_id.
        follow(j, 0, "");
    }

    /**
     * j goes out as up_mid, j2 as svid and str as query_id, with action 1.
     */
    public void follow(long j, @Nullable long j2, String str) {
        if (!this.busy) {
            this.busy = true;
            this.api.modifyRelationWithSvid(j, j2, 1, str, AccountService.getInstance().getAccessToken()).enqueue(new ModifyCallback(1, j));
        }
    }

    public void unfollow(long j) {
        unfollow(j, 0, "");
    }

    public void unfollow(long j, @Nullable long j2, String str) {
        if (!this.busy) {
            this.busy = true;
            this.api.modifyRelationWithSvid(j, j2, 2, str, AccountService.getInstance().getAccessToken()).enqueue(new ModifyCallback(2, j));
        }
    }

    public void addBlack(long j) {
        if (!this.busy) {
            this.busy = true;
            // Uses the form without svid and query_id; action 3 adds to the blacklist and removes
            // it.
            this.api.modifyRelation(j, 3, AccountService.getInstance().getAccessToken()).enqueue(new ModifyCallback(3, j));
        }
    }

    public void removeBlack(long j) {
        if (!this.busy) {
            this.busy = true;
            this.api.modifyRelation(j, 4, AccountService.getInstance().getAccessToken()).enqueue(new ModifyCallback(4, j));
        }
    }

    public Void handleRouter(RouteRequest routeRequest) {
        final Bundle bundle = routeRequest.extras;
        // Without extras, no dialog appears and no result is routed to a callback.
        if (bundle == null) {
            return null;
        }
        final Context context = routeRequest.context;
        // A logged-out user is sent to the login route and nothing is blacklisted by this request.
        if (isNotLoggedIn()) {
            Router.getInstance().with(context).open("activity://bbq/login");
        } else {
            // Only the positive button blacklists the user; the negative button has no handler and
            // just closes the dialog.
            new BbqDialog.Builder(context).title(R.string.bbq_notification_shield_title).message(R.string.bbq_notification_shield_content).negativeButton(R.string.bbq_notification_shield_negative, null).positiveButton(R.string.bbq_notification_shield_positive, (dialog, which) -> addBlackFromRoute(bundle, context)).show();
        }
        return null;
    }

    private void addBlackFromRoute(final Bundle bundle, final Context context) {
        // Replaces any listener already set on this helper. If a request is still pending,
        // addBlack is dropped, neither method below runs, and no result is routed.
        setListener(new BlackActionListener() {
            @Override
            public void onBlackAction(int action, long upMid, int state) {
                Toast.makeText(context, "拉黑成功", 1).show();
                String string = bundle.getString("shielding_callback");
                Bundle result = new Bundle();
                // The callback URI receives shield_key 4 after success; onActionError below sends
                // 8.
                result.putInt("shield_key", 4);
                Router.getInstance().forUri(string).extras(result).start();
            }

            @Override
            public void onActionError(int action, int code, String message) {
                String string = bundle.getString("shielding_callback");
                Toast.makeText(context, message, 1).show();
                Bundle result = new Bundle();
                result.putInt("shield_key", 8);
                Router.getInstance().forUri(string).extras(result).start();
            }
        }).addBlack(bundle.getLong("upMid"));
    }

    // actionType: 1 follow, 2 unfollow, 3 add to blacklist, 4 remove from blacklist
    public class ModifyCallback extends BiliApiDataCallback<RelationModifyBean> {
        /**
         * actionType selects both the kind of result passed on and the fallback error text; upMid
         * is echoed back to the listener.
         */
        private int actionType;
        private long upMid;

        @Override
        public void onDataSuccess(@Nullable RelationModifyBean relationModifyBean) {
            onModifyResult(relationModifyBean);
        }

        public ModifyCallback(int actionType, long upMid) {
            this.actionType = actionType;
            this.upMid = upMid;
        }

        public void onModifyResult(@Nullable RelationModifyBean relationModifyBean) {
            // busy is cleared before the listener check, so the helper can send again even when no
            // listener is present.
            RelationHelper.this.busy = false;
            if (RelationHelper.this.listener != null) {
                // Actions 3 and 4 always report state -1 without reading the body. Actions 1 and 2
                // pass on the server's follow_state, and a missing body is turned into an error.
                if (this.actionType != 1) {
                    if (this.actionType != 2) {
                        RelationHelper.this.listener.onResult(this.actionType, this.upMid, -1);
                        return;
                    }
                }
                if (relationModifyBean != null) {
                    RelationHelper.this.listener.onResult(this.actionType, this.upMid, relationModifyBean.attention);
                } else {
                    // A plain Throwable has no message and is not a BiliApiException, so the
                    // listener gets code 0 and the action's fallback text.
                    onError(new Throwable());
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            RelationHelper.this.busy = false;
            if (RelationHelper.this.listener != null) {
                String str = null;
                int code = 0;
                // Only a BiliApiException supplies a server message and code; every other error
                // reports code 0.
                if (error instanceof BiliApiException) {
                    str = error.getMessage();
                    code = ((BiliApiException) error).mCode;
                }
                // The fallback text depends on the action; an action outside 1 to 4 leaves the
                // message null.
                if (TextUtils.isEmpty(str)) {
                    int action = this.actionType;
                    if (action == 1) {
                        str = AppContext.getContext().getResources().getString(R.string.attention_sure);
                    } else if (action == 2) {
                        str = AppContext.getContext().getResources().getString(R.string.attention_cancel);
                    } else if (action == 3) {
                        str = AppContext.getContext().getResources().getString(R.string.black_add_error_msg);
                    } else if (action == 4) {
                        str = AppContext.getContext().getResources().getString(R.string.black_cancel_error_msg);
                    }
                }
                RelationHelper.this.listener.onActionError(this.actionType, code, str);
            }
        }

        @Override
        public boolean isCancel() {
            // A missing listener cancels the callback and resets busy, so the helper does not stay
            // blocked.
            boolean cancelled = RelationHelper.this.listener == null;
            if (cancelled) {
                RelationHelper.this.busy = false;
            }
            return cancelled;
        }
    }

    public abstract static class FollowActionListener implements ActionListener {
        public abstract void onFollowAction(int action, long upMid, int state);

        @Override
        public void onResult(int action, long upMid, int state) {
            // Passes on only results for actions 1 and 2; blacklist results are ignored.
            if (action == 1 || action == 2) {
                onFollowAction(action, upMid, state);
            }
        }
    }

    public static abstract class BlackActionListener implements ActionListener {
        public abstract void onBlackAction(int action, long upMid, int state);

        @Override
        public void onResult(int action, long upMid, int state) {
            // Passes on only results for actions 3 and 4.
            if (action == 3 || action == 4) {
                onBlackAction(action, upMid, state);
            }
        }
    }

    public static String getFollowText(Context context, int i) {
        int resId;
        // Bits 1 and 2 together give follow_all, exactly 1 gives followed, and anything else, such
        // as 2 alone or 5, gives follow.
        if ((i & 2) != 0 && (i & 1) != 0) {
            resId = R.string.follow_all;
        } else if (i == 1) {
            resId = R.string.followed;
        } else {
            resId = R.string.follow;
        }
        // A failed resource lookup is logged and null is returned.
        try {
            return context.getResources().getString(resId);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public static int getFollowState(int i) {
        // Worked cases: 3 maps to 3; 1 or 5 maps to 2; 0 or 2 maps to 1.
        if ((i & 1) != 0 && (i & 2) != 0) {
            return 3;
        }
        return (i & 1) != 0 ? 2 : 1;
    }

    public static boolean isNotLoggedIn() {
        // A null or empty access token counts as logged out.
        return TextUtils.isEmpty(AccountService.getInstance().getAccessToken());
    }

    @BaseUrl(a = "https://api.example")
    public interface RelationApi {
        @FormUrlEncoded
        @POST("/bbq/app-bbq/user/relation/modify")
        ApiCall<GeneralResponse<RelationModifyBean>> modifyRelation(@Field("up_mid") long upMid, @Field("action") int action, @Field("access_key") String accessKey);

        /**
         * Same path as modifyRelation, with the svid and query_id fields added.
         */
        @FormUrlEncoded
        @POST("/bbq/app-bbq/user/relation/modify")
        ApiCall<GeneralResponse<RelationModifyBean>> modifyRelationWithSvid(@Field("up_mid") long upMid, @Field("svid") long svid, @Field("action") int action, @Field("query_id") String queryId, @Field("access_key") String accessKey);
    }
}
