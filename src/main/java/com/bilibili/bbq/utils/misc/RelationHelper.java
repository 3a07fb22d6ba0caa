/*
 * Sends follow, unfollow, block and unblock changes for a user and reports each outcome to a
 * single listener. Each public action sends a request with a numeric action code. It attaches a
 * RelationCallback that remembers that code and the user id. The callback then clears the
 * requesting flag and routes success or failure to the listener. While one request is pending, any
 * further action call on the same instance is dropped. Static helpers turn the server's attention
 * bit field into display text or a state number.
 */
package com.bilibili.bbq.utils.misc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.common.ForegroundTracker;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.utils.ResourceIds;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class RelationHelper {
    private RelationApi api;
    /**
     * One listener serves every request of this instance, so setting a new one while a request is
     * pending sends that result to the new listener.
     */
    private RelationHelper.RelationListener listener;
    /**
     * Set before enqueueing and cleared on every callback path, including isCancel. A call made
     * while it is true does nothing and does not notify the listener.
     */
    private boolean requesting = false;

    public RelationHelper() {
        this.api = ApiServiceFactory.createService(RelationApi.class);
    }

    /**
     * Returns this so that an action can be chained onto the call, as blockFromBundle does.
     */
    public RelationHelper setListener(RelationHelper.RelationListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Uses the add-follow endpoint with only the user id. The callback is tagged with action 5, a
     * code that is never sent to the server.
     */
    public void followUser(long upMid) {
        if (!this.requesting) {
            this.requesting = true;
            this.api.addFollow(upMid).enqueue(new RelationHelper.RelationCallback(5, upMid));
        }

    }

    public void followUserDefault(long upMid) {
        followWithQuery(upMid, 0L, "");
    }

    /**
     * Sends action 1 to the same endpoint that unfollow uses, passing the video id as svid.
     */
    public void followWithQuery(long upMid, long aid, String queryId) {
        if (!this.requesting) {
            this.requesting = true;
            this.api.modifyRelationWithSvid(upMid, aid, 1, queryId, AccountService.getInstance().getAccessToken()).enqueue(new RelationHelper.RelationCallback(1, upMid));
        }

    }


    /**
     * Sends action 2 with video id 0 and an empty query id.
     */
    public void unfollowUser(long upMid) {
        unfollowWithQuery(upMid, 0L, "");
    }

    public void unfollowWithQuery(long upMid, long videoId, String queryId) {
        if (!this.requesting) {
            this.requesting = true;
            this.api.modifyRelationWithSvid(upMid, videoId, 2, queryId, AccountService.getInstance().getAccessToken()).enqueue(new RelationHelper.RelationCallback(2, upMid));
        }

    }

    /**
     * Block (3) and unblock (4) use the request variant that has no svid and no query id.
     */
    public void blockUser(long upMid) {
        if (!this.requesting) {
            this.requesting = true;
            this.api.modifyRelation(upMid, 3, AccountService.getInstance().getAccessToken()).enqueue(new RelationHelper.RelationCallback(3, upMid));
        }

    }

    public void unblockUser(long upMid) {
        if (!this.requesting) {
            this.requesting = true;
            this.api.modifyRelation(upMid, 4, AccountService.getInstance().getAccessToken()).enqueue(new RelationHelper.RelationCallback(4, upMid));
        }

    }

    /**
     * Replaces any current listener. The user id comes from the bundle's upMid long, and the route
     * to start comes from shielding_callback. Success reports shield_key 4 and failure reports
     * shield_key 8, each after a toast.
     */
    public void blockFromBundle(Bundle bundle, Context context) {
        setListener(new RelationHelper.BlockListener() {
            @Override
            public void onBlockAction(int state, long upMid, int followState) {
                Toast.makeText(context, "拉黑成功", Toast.LENGTH_LONG).show();
                String mCallBack = bundle.getString("shielding_callback");
                Bundle extras = new Bundle();
                extras.putInt("shield_key", 4);
                (Router.getGlobal().createRoute(mCallBack)).addExtras(extras).start();
            }

            @Override
            public void onError(int state, int code, String error) {
                String mCallBack = bundle.getString("shielding_callback");
                // The error toast shows the message chosen in RelationCallback.onError, which may
                // be the server's text or a per-action fallback.
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                Bundle extras = new Bundle();
                extras.putInt("shield_key", 8);
                (Router.getGlobal().createRoute(mCallBack)).addExtras(extras).start();
            }
        }).blockUser(bundle.getLong("upMid"));
    }

    /**
     * When bits 1 and 2 are both set it gives follow_all, exactly 1 gives followed, and anything
     * else gives follow. So 3 gives follow_all, 1 gives followed, and 5 or 2 give follow. It
     * returns null if the resource lookup throws.
     */
    public static String getFollowText(Context context, int attention) {
        int resid;
        if ((attention & 2) != 0 && (attention & 1) != 0) {
            resid = ResourceIds.StringRes.follow_all;
        } else if (attention == 1) {
            resid = ResourceIds.StringRes.followed;
        } else {
            resid = ResourceIds.StringRes.follow;
        }

        String ret = null;

        try {
            ret = context.getResources().getString(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean isNotLoggedIn() {
        return TextUtils.isEmpty(AccountService.getInstance().getAccessToken());
    }

    public static boolean isFollowedFlag(int attention) {
        return (attention & 1) != 0;
    }

    public static int getRelationState(int attention) {
        // Maps the bits to 3, 2 or 1: attention 3 gives 3, 1 or 5 gives 2, and 0 or 2 gives 1.
        return ((attention & 1) != 0) && ((attention & 2) != 0) ? 3 : (((attention & 1) != 0) ? 2 : 1);
    }

    public interface RelationListener {
        void onAction(int action, long upMid, int attention);

        void onError(int action, int code, String message);
    }

    /**
     * Passes on only action 3 or 4 to onBlockAction; onError is left to the subclass to implement.
     */
    public abstract static class BlockListener implements RelationHelper.RelationListener {
        public BlockListener() {
        }

        public void onAction(int action, long upMid, int attention) {
            if (action == 3 || action == 4) {
                this.onBlockAction(action, upMid, attention);
            }
        }

        public abstract void onBlockAction(int action, long upMid, int attention);
    }

    /**
     * Passes on only actions 1, 2 and 5, the codes used by the follow and unfollow calls.
     */
    public abstract static class AttentionListener implements RelationHelper.RelationListener {
        public AttentionListener() {
        }

        public void onAction(int action, long upMid, int attention) {
            if (action == 1 || action == 2 || action == 5) {
                this.onFollowAction(action, upMid, attention);
            }
        }

        public abstract void onFollowAction(int action, long upMid, int attention);
    }

    @BaseUrl("https://bbq.bilibili.com")
    public interface RelationApi {
        @FormUrlEncoded
        @POST("/bbq/app-bbq/user/relation/modify")
        ApiCall<GeneralResponse<RelationHelper.RelationModifyBean>> modifyRelation(@Field("up_mid") long upMid, @Field("action") int action, @Field("access_key") String accessKey);

        @FormUrlEncoded
        @POST("/bbq/app-bbq/user/relation/modify")
        ApiCall<GeneralResponse<RelationHelper.RelationModifyBean>> modifyRelationWithSvid(@Field("up_mid") long upMid, @Field("svid") long svid, @Field("action") int action, @Field("query_id") String queryId, @Field("access_key") String accessKey);

        @FormUrlEncoded
        @POST("/qing/user/follow/bilibili/add")
        ApiCall<GeneralResponse<RelationHelper.RelationModifyBean>> addFollow(@Field("up_mid") long upMid);
    }

    @Keep
    public static class RelationModifyBean {
        /**
         * The server's follow_state bit field, the value that the static helpers read.
         */
        @JSONField(name = "follow_state")
        public int attention;
    }

    public class RelationCallback extends ApiCallback<RelationHelper.RelationModifyBean> {
        private int action;
        private long upMid;

        public RelationCallback(int action, long upMid) {
            this.action = action;
            this.upMid = upMid;
        }

        @Override
        public void onDataSuccess(RelationHelper.RelationModifyBean data) {
            handleResult(data);
        }

        /**
         * Block and unblock report attention -1 without reading data. Follow actions need data and
         * otherwise fall into onError with a plain Throwable, which yields code 0 and the
         * per-action fallback message. Without a listener, the flag is still cleared.
         */
        public void handleResult(RelationHelper.RelationModifyBean data) {
            RelationHelper.this.requesting = false;
            if (RelationHelper.this.listener != null) {
                if (this.action != 1 && this.action != 2 && this.action != 5) {
                    RelationHelper.this.listener.onAction(this.action, this.upMid, -1);
                } else if (data != null) {
                    RelationHelper.this.listener.onAction(this.action, this.upMid, data.attention);
                } else {
                    this.onError(new Throwable());
                }
            }

        }

        @Override
        public void onError(Throwable t) {
            // Stays 0 unless the error is a BiliApiException, in which case its message and mCode
            // are used.
            int code = 0;
            RelationHelper.this.requesting = false;
            if (RelationHelper.this.listener != null) {
                String msg = null;
                if (t instanceof BiliApiException) {
                    msg = t.getMessage();
                    code = ((BiliApiException) t).mCode;
                }

                // An empty message is replaced per action: 1 and 5 share one text, while 2, 3 and
                // 4 each have their own. Any action outside 1 to 5 leaves msg null.
                if (TextUtils.isEmpty(msg)) {
                    if (this.action == 1) {
                        msg = ForegroundTracker.getAppContext().getResources().getString(ResourceIds.StringRes.attention_sure);
                    } else if (this.action == 2) {
                        msg = ForegroundTracker.getAppContext().getResources().getString(ResourceIds.StringRes.attention_cancel);
                    } else if (this.action == 3) {
                        msg = ForegroundTracker.getAppContext().getResources().getString(ResourceIds.StringRes.black_add_error_msg);
                    } else if (this.action == 4) {
                        msg = ForegroundTracker.getAppContext().getResources().getString(ResourceIds.StringRes.black_cancel_error_msg);
                    } else if (this.action == 5) {
                        msg = ForegroundTracker.getAppContext().getResources().getString(ResourceIds.StringRes.attention_sure);
                    }
                }

                RelationHelper.this.listener.onError(this.action, code, msg);
            }

        }

        @Override
        public boolean isCancel() {
            // With no listener, the call reports itself cancelled and clears requesting so that
            // the instance accepts new actions.
            boolean cancel = RelationHelper.this.listener == null;
            if (cancel) {
                RelationHelper.this.requesting = false;
            }

            return cancel;
        }
    }
}
