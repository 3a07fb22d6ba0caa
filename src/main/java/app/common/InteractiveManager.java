/*
 * Process-wide hub that relays favour, comment, share, follow and collect updates through
 * BaseBroadcastManager's createIntent and sendBroadcast. A listener registers under an owner key
 * for a set of actions. A sender packs an InteractiveBean into an Intent, and onReceive unpacks
 * the extras by action and calls the matching InteractiveListener method. When an activity is
 * destroyed, its toString() is passed to unregisterByKey. The singleton is created lazily under a
 * lock.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class InteractiveManager extends BaseBroadcastManager {
    private static InteractiveManager instance;
    /**
     * Guards lazy creation so that concurrent first calls build only one instance.
     */
    private static final Object instanceLock = new Object();

    /**
     * Takes the lock on every call, not only on the first.
     */
    public static InteractiveManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new InteractiveManager();
            }
            return instance;
        }
    }

    /**
     * Package-private so that outside code goes through getInstance. It registers a lifecycle
     * listener that forwards every destroyed activity to handleActivityDestroyed.
     */
    InteractiveManager() {
        TAG = "InteractiveManager";

        ForegroundTracker.addListener(new ForegroundTracker.SimpleLifecycleListener() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                handleActivityDestroyed(activity);
            }
        });
    }

    /**
     * A null or empty owner is ignored, so nothing is registered without a key; the varargs
     * actions pass through unchanged.
     */
    public void registerActions(String owner, InteractiveListener listener, String... actions) {
        if (TextUtils.isEmpty(owner)) {
            return;
        }
        super.registerReceiver(owner, listener, actions);
    }

    /**
     * Subscribes the listener to all five actions that onReceive dispatches.
     */
    public void registerAllActions(String owner, InteractiveListener listener) {
        final String[] actions = {ACTION_FAVOUR,
                                  ACTION_COMMENT,
                                  ACTION_SHARE,
                                  ACTION_FOLLOW,
                                  ACTION_COLLECT};
        registerActions(owner, listener, actions);
    }

    /**
     * Null is ignored; otherwise the context's toString() is the key passed to unregisterByKey.
     */
    public void handleActivityDestroyed(Context context) {
        if (context == null) {
            return;
        }
        unregisterByKey(context.toString());
    }

    @Override
    protected void onReceive(Receiver receiver, Intent intent) {
        // A null receiver or intent, or a receiver that is not an InteractiveListener, is dropped
        // silently.
        if (receiver == null || intent == null) {
            return;
        }
        if(!(receiver instanceof InteractiveListener)) {
            return;
        }
        final InteractiveListener interactiveListener = (InteractiveListener) receiver;

        // An unknown action falls through every branch and is dropped. A missing extra defaults to
        // -1 for ids and to 0 or false for counts and states.
        final String action = intent.getAction();
        if (ACTION_FAVOUR.equals(action)) {
            interactiveListener.onFavourChanged(intent.getLongExtra(KEY_SVID, -1),
                                         intent.getIntExtra(KEY_FAVOUR_COUNT, 0),
                                         intent.getBooleanExtra(KEY_IS_FAVOUR, false));
        } else if (ACTION_COMMENT.equals(action)) {
            interactiveListener.onCommentCountChanged(intent.getLongExtra(KEY_SVID, -1),
                                           intent.getIntExtra(KEY_COMMENT_COUNT, 0));
        } else if (ACTION_SHARE.equals(action)) {
            interactiveListener.onShareCountChanged(intent.getLongExtra(KEY_SVID, -1),
                                       intent.getIntExtra(KEY_SHARE_COUNT, 0));
        } else if (ACTION_FOLLOW.equals(action)) {
            // Follow is the only action that reads KEY_MID instead of KEY_SVID.
            interactiveListener.onFollowStateChanged(intent.getLongExtra(KEY_MID, -1),
                                          intent.getIntExtra(KEY_FOLLOW_STATE, 0));
        } else if (ACTION_COLLECT.equals(action)) {
            interactiveListener.onCollectChanged(intent.getLongExtra(KEY_SVID, -1),
                                          intent.getBooleanExtra(KEY_IS_COLLECT, false));
        }
    }

    /**
     * A null bean, or one with an empty action, sends nothing. Otherwise every extra is written
     * whatever the action, so fields the action did not set travel with their bean defaults.
     */
    private void sendBean(InteractiveBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.action)) {
            return;
        }
        final Intent intent = createIntent(bean.action);
        intent.putExtra(KEY_SVID, bean.svid);
        intent.putExtra(KEY_MID, bean.mid);

        intent.putExtra(KEY_IS_FAVOUR, bean.isFavour);
        intent.putExtra(KEY_FAVOUR_COUNT, bean.favourCount);
        intent.putExtra(KEY_COMMENT_COUNT, bean.commentCount);
        intent.putExtra(KEY_SHARE_COUNT, bean.shareCount);
        intent.putExtra(KEY_FOLLOW_STATE, bean.followState);
        intent.putExtra(KEY_IS_COLLECT, bean.isCollect);

        sendBroadcast(intent);
    }

    /**
     * These strings serve as intent actions and are matched with equals in onReceive.
     */
    public static final String ACTION_FAVOUR = "interactive.action.favour";
    public static final String ACTION_COMMENT = "interactive.action.comment";
    public static final String ACTION_SHARE = "interactive.action.share";
    public static final String ACTION_FOLLOW = "interactive.action.follow";
    public static final String ACTION_COLLECT = "interactive.action.collect";

    /**
     * Private keys, read and written only inside this class.
     */
    private static final String KEY_SVID = "interactive.key.svid";
    private static final String KEY_MID = "interactive.key.mid";

    public static final String KEY_IS_FAVOUR = "interactive.key.isFavour";
    public static final String KEY_FAVOUR_COUNT = "interactive.key.favourCount";
    public static final String KEY_COMMENT_COUNT = "interactive.key.commentCount";
    private static final String KEY_SHARE_COUNT = "interactive.key.shareCount";
    public static final String KEY_FOLLOW_STATE = "interactive.key.followState";
    public static final String KEY_IS_COLLECT = "interactive.key.isCollect";

    /**
     * Mutable carrier for one update. Its constructor defaults (-1 ids, 0 counts, false flags)
     * match the defaults onReceive uses for a missing extra.
     */
    public static final class InteractiveBean {
        public String action;

        // target svid
        public long svid;
        // target mid
        public long mid;

        // only for favour action
        public boolean isFavour;
        // updated favour count
        public int favourCount;
        // updated comment count
        public int commentCount;
        // updated share count
        public int shareCount;
        // updated follow state
        public int followState;
        // update collect state
        public boolean isCollect;

        public InteractiveBean(String action) {
            this.action = action;

            svid = -1;
            mid = -1;
            isFavour = false;
            favourCount = 0;
            commentCount = 0;
            shareCount = 0;
            followState = 0;
            isCollect = false;
        }

        @Override
        public String toString() {
            return "InteractiveBean{" +
                    "action='" + action + '\'' +
                    ", svid=" + svid +
                    ", mid=" + mid +
                    ", isFavour=" + isFavour +
                    ", favourCount=" + favourCount +
                    ", commentCount=" + commentCount +
                    ", shareCount=" + shareCount +
                    ", followState=" + followState +
                    ", isCollect=" + isCollect +
                    '}';
        }
    }

    /**
     * Empty implementation, so a caller can override only the callbacks it needs.
     */
    public static class NoOpInteractiveListener implements InteractiveListener {
        @Override
        public void onFavourChanged(long svid, int favourCount, boolean isFavour) {
        }

        @Override
        public void onCommentCountChanged(long svid, int commentCount) {
        }

        @Override
        public void onShareCountChanged(long svid, int count) {
        }

        @Override
        public void onFollowStateChanged(long mid, int followState) {
        }

        @Override
        public void onCollectChanged(long svid, boolean isCollect) {

        }
    }

    /**
     * Extends Receiver so that it can be registered with BaseBroadcastManager; onReceive
     * dispatches only to receivers of this type.
     */
    public interface InteractiveListener extends Receiver {
        void onFavourChanged(long svid, int favourCount, boolean isFavour);
        void onCommentCountChanged(long svid, int commentCount);
        void onShareCountChanged(long svid, int shareCount);
        void onFollowStateChanged(long mid, int followState);
        void onCollectChanged(long svid, boolean isCollect);
    }

    /**
     * Sets only svid and isCollect on a collect bean before sending it, so every other extra
     * carries its default.
     */
    public void updateCollect(long svid, boolean isCollect) {
        final InteractiveBean bean = new InteractiveBean(ACTION_COLLECT);
        bean.svid = svid;
        bean.isCollect = isCollect;
        sendBean(bean);
    }
}
