/*
 * Declares the callbacks a relation list screen implements and an abstract presenter base whose
 * view type is that callback interface.
 */
package com.bilibili.bbq.space.relation;

import app.common.BasePresenter;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

public interface RelationContract {

    interface RelationView {
        void showUsers(List<BBQVideoUrlBean.UserInfo> items);

        void showError(String msg);

        boolean isPageLoading();

        void showEmptyState();
    }

    abstract class RelationPresenterBase extends BasePresenter<RelationView> {
    }
}
