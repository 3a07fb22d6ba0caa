package com.bilibili.bbq.notification;

import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.notification.api.NotificationRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * What the rows of one notification list share: the notice type and how it is shown, the
 * repository that loads and deletes notices, the reply input, and the follow changes that rows
 * of the same user pass to each other.
 */
public class NotificationController {

    public interface UnreadCallback {
        /**
         * A row asked for the notice with this id to be deleted.
         */
        void onNotify(long id);
    }

    public interface RelationListener {
        void onRelationChanged(int action, long mid, int state);
    }

    public interface ReplyController {
        void showReplyPanel(long oid, long rootId, long rpid, ProfileBean profile);
    }

    private final int type;
    private final int source;
    private NotificationRepository api;
    private ReplyController replyController;
    private UnreadCallback callback;
    private final List<RelationListener> relationListeners = new ArrayList<>();

    public NotificationController(int type, int source) {
        this.type = type;
        this.source = source;
    }

    public int getType() {
        return type;
    }

    /**
     * The notice's show type; 4 is the system notice list.
     */
    public int getSource() {
        return source;
    }

    public NotificationRepository getApi() {
        return api;
    }

    public void setApi(NotificationRepository api) {
        this.api = api;
    }

    public ReplyController getReplyController() {
        return replyController;
    }

    public void setCommentInput(ReplyController replyController) {
        this.replyController = replyController;
    }

    public void setCallback(UnreadCallback callback) {
        this.callback = callback;
    }

    public void notifyCallback(long id) {
        if (callback != null) {
            callback.onNotify(id);
        }
    }

    public void addRelationListener(RelationListener listener) {
        relationListeners.add(listener);
    }

    public void notifyRelationChanged(int action, long mid, int state) {
        for (RelationListener listener : new ArrayList<>(relationListeners)) {
            listener.onRelationChanged(action, mid, state);
        }
    }
}
