/*
 * Carries the state of one comment screen together with helper objects that comment components
 * share. That state is oid, type, upperId, sortMode, queryId, parentId, player position and an
 * enabled flag. A context is built by the public constructor, by fromBundle or from a Parcel. init
 * must then run before the helper getters return anything but null. init creates each helper only
 * once, so later calls keep the first instances. Only part of the state survives parceling.
 */
package com.bilibili.bbq.comment.comments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import app.common.LoginGate;
import app.common.LongValueNotifier;
import app.common.ScrollListenerHub;
import app.common.ToastHelper;

import com.bilibili.bbq.comment.comments.api.CommentRepository;
import com.bilibili.bbq.comment.comments.input.CommentInputController;

/**
 * 全局的数据，上下文
 * <p>
 * 所有数据都放在这里了，方面各种传递
 */

public class CommentContext implements Parcelable {
    //region REGION 全局数据
    private long oid;
    private int type;
    private long upperId;
    private String upperDesc;
    /**
     * Starts as "0", but fromBundle overwrites it with the bundle value, which is null when the
     * key is absent.
     */
    private String from = "0";
    /**
     * Only the Parcel constructor assigns this; every other path leaves it at 1.
     */
    private int sortMode = 1;
    private String queryId;
    private long parentId;
    private long playerPos;

    public void setPlayerPos(long playerPos) {
        this.playerPos = playerPos;
    }
    //endregion REGION 全局数据

    //region REGION 私有数据
    private CommentRepository apiClient;
    private LongValueNotifier stateHelper;
    private ToastHelper dataHelper;
    private LoginGate viewBinder;
    private ScrollListenerHub reportHelper;
    //endregion REGION 私有数据

    //region REGION 延迟加载依赖
    private CommentInputController input;
    //endregion REGION 延迟加载依赖

    private long commentId;

    private long anchor;

    /**
     * Stores oid, type, commentId and anchor. The remaining fields keep their initial values until
     * setters or init fill them.
     */
    public CommentContext(long oid, int type, int sortMode, long commentId, long anchor) {
        this.type = type;
        this.oid = oid;
        this.commentId = commentId;
        this.anchor = anchor;
    }

    //region REGION 初始化
    public void init(Context context, Fragment fragment, CommentInputController inputHelper) {
        // Each dependency is created only while still null. Calling init again keeps the first
        // instances and ignores the new arguments.
        if (input == null) {
            input = inputHelper;
        }
        if (apiClient == null) {
            apiClient = new CommentRepository();
        }

        if (viewBinder == null) {
            // A non-null fragment takes priority over the context when building the login gate.
            if (fragment != null) {
                viewBinder = new LoginGate(fragment);
            } else {
                viewBinder = new LoginGate(context);
            }
        }
        if (reportHelper == null) {
            reportHelper = new ScrollListenerHub();
        }
        if (stateHelper == null) {
            stateHelper = new LongValueNotifier();
        }
        if (dataHelper == null) {
            dataHelper = new ToastHelper(context);
        }
    }
    //endregion REGION 初始化

    // 向上层(自己)暴露的一些变量和方法
    public CommentInputController getInput() {
        // Returns null until init has assigned it; the same holds for every helper getter below.
        return input;
    }

    public CommentRepository getApiClient() {
        return apiClient;
    }

    public LongValueNotifier getStateHelper() {
        return stateHelper;
    }

    public ToastHelper getDataHelper() {
        return dataHelper;
    }

    public LoginGate getViewBinder() {
        return viewBinder;
    }

    public ScrollListenerHub getReportHelper() {
        return reportHelper;
    }

    public long getOid() {
        return oid;
    }

    public int getType() {
        return type;
    }

    public long getUpperId() {
        return upperId;
    }

    public void setUpperId(long upperId) {
        this.upperId = upperId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public String getQueryId() {
        return queryId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setUpperDesc(String upperDesc) {
        this.upperDesc = upperDesc;
    }

    /**
     * While upperId is still at its default 0, an authorId of 0 also returns true.
     */
    public boolean isUpperId(long authorId) {
        return upperId == authorId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Returns null for a null bundle. Missing long and int keys read as 0, except subType, which
     * defaults to -1 and is passed in the sortMode position.
     */
    public static CommentContext fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        long oid = bundle.getLong("oid");
        int type = bundle.getInt("type");
        int subType = bundle.getInt("subType", -1);
        long commentId = bundle.getLong("commentId", 0);
        long anchor = bundle.getLong("anchor", 0);
        CommentContext commentContext = new CommentContext(oid, type, subType, commentId, anchor);
        commentContext.setQueryId(bundle.getString("query_id"));
        commentContext.setUpperId(bundle.getLong("upperId"));
        commentContext.setUpperDesc(bundle.getString("upperDesc"));
        commentContext.setFrom(bundle.getString("from"));
        commentContext.setPlayerPos(bundle.getLong("playerPos"));
        return commentContext;
    }

    /**
     * Reads in exactly the order writeToParcel writes. queryId, parentId, playerPos, commentId,
     * anchor, the helpers and input are not parceled. An unparceled context therefore has them at
     * their defaults and needs init before its helpers are used.
     */
    protected CommentContext(Parcel in) {
        this.oid = in.readLong();
        this.type = in.readInt();
        this.upperId = in.readLong();
        this.upperDesc = in.readString();
        this.from = in.readString();
        this.sortMode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.oid);
        dest.writeInt(this.type);
        dest.writeLong(this.upperId);
        dest.writeString(this.upperDesc);
        dest.writeString(this.from);
        dest.writeInt(this.sortMode);
    }

    public static final Creator<CommentContext> CREATOR = new Creator<CommentContext>() {
        @Override
        public CommentContext createFromParcel(Parcel source) {
            return new CommentContext(source);
        }

        @Override
        public CommentContext[] newArray(int size) {
            return new CommentContext[size];
        }
    };

    public long getCommentId() {
        return commentId;
    }

    public long getAnchor() {
        return anchor;
    }

    public int getSortMode() {
        return sortMode;
    }

    public long getPlayerPos() {
        return playerPos;
    }

    /**
     * Field initializers run before any constructor body regardless of where they appear, so every
     * instance starts enabled.
     */
    private boolean enabled = true;

    /**
     * Unboxes the Boolean, so passing null throws a NullPointerException.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
