/*
 * Shows a paged list of users, driven by an ImportFriendsPresenter created as the activity
 * delegate. The first load and the retry button call requestList with true, while scrolling near
 * the end calls it with false. Results come back through showUsers, showEmpty and showError, which
 * choose between adding rows, an empty hint, an error state or ending a pending load-more.
 * Follow-state changes returned under request code 2235 are merged into the matching row, and page
 * reports carry time on screen and row count.
 */
package com.bilibili.bbq.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import base.ActivityDelegate;
import base.ActivityPageHost;
import base.BaseActivity2;
import base.EndlessScrollListener;
import base.ImportFriendsAdapter;
import base.PageReporter;
import base.ToolbarHelper;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.qing.R;

import java.util.List;

public class ImportFriendsActivity extends BaseActivity2 implements ActivityPageHost, ImportFriendsContract.ImportFriendsView {

    /**
     * Set in onCreate; getPages measures time on screen from it.
     */
    private long startTime;

    @Override
    protected ActivityDelegate createDelegate() {
        return createPresenter();
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, ImportFriendsActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.bbq_activity_import_friend;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The list is found inside loadingView, whose retry click restarts the request with true.
        RecyclerView list= (RecyclerView) loadingView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new ImportFriendsAdapter(this, null);
        // Whenever scrolling nears the end, asks the presenter for the next batch with false;
        // showError calls finishLoadMore on this listener when rows already exist.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, RecyclerView view) {
                ((ImportFriendsPresenter) presenter).requestList(false);
            }
        };
        list.setAdapter(adapter);
        list.addOnScrollListener(scrollListener);
        loadingView.setOnRetryClickListener(v -> ((ImportFriendsPresenter) presenter).requestList(true));
        loadingView.showLoading();
    }

    @Override
    protected Toolbar createToolbar() {
        return new ToolbarHelper.Builder(this).setTitle("我的B站关注").setBackEnabled(true).setAction(R.id.toolbar_back, v -> onBackPressed())
                .build();
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        ((ImportFriendsPresenter) presenter).requestList(true);
    }

    private EndlessScrollListener scrollListener;
    private ImportFriendsAdapter adapter;

    protected ImportFriendsPresenter createPresenter() {
        ImportFriendsPresenter presenter = new ImportFriendsPresenter();
        return presenter;
    }

    @Override
    public void showError(String text) {
        showToast(text);
        // With rows already shown, a failed load only ends the pending load-more and keeps the
        // list; with none, the full-screen error state is shown instead.
        if (adapter != null && adapter.getItemCount() > 0) {
            scrollListener.finishLoadMore();
        } else {
            showErrorState();
        }
    }

    @Override
    public void showUsers(List<BBQVideoUrlBean.UserInfo> list) {
        hideLoading();
        // A null or empty batch only clears the loading view; a non-empty one goes to
        // adapter.addData.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (adapter != null) {
            adapter.addData(list);
        }
    }

    @Override
    public void showEmpty() {
        // The empty page appears only when no rows are present, so an empty later page leaves
        // existing rows in place.
        if (adapter == null || adapter.getItemCount() <= 0) {
            super.showEmpty();
            TextView tvEmpty = findViewById(R.id.empty_hint_2);
            tvEmpty.setText(getString(R.string.bbq_favor_empty));
        }
    }

    @Override
    protected void onPause() {
        // Reports the page stop before the base class pauses.
        PageReporter.getInstance().onPageStop(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 2235 that carries data is merged; a missing userId
        // defaults to -1 and a missing followState to 0.
        if (2235 == requestCode
                && resultCode == Activity.RESULT_OK
                && data != null
                && adapter != null) {
            long mId = data.getLongExtra("userId", -1);
            int followState = data.getIntExtra("followState", 0);
            List<BBQVideoUrlBean.UserInfo> result = adapter.getData();
            // Stops at the first row whose mid matches and refreshes that row only when its state
            // actually changed; with no match the list is left as it is.
            for (int i = 0; i < result.size(); i++) {
                BBQVideoUrlBean.UserInfo userInfo = result.get(i);
                if (userInfo != null && userInfo.mid == mId) {
                    if (userInfo.mFollowState != followState) {
                        userInfo.mFollowState = followState;
                        adapter.updateItem(i, userInfo);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean shouldReport() {
        return true;
    }

    @NonNull
    @Override
    public String getPvCode() {
        return "bbq.follow-extend.0.0.pv";
    }

    @NonNull
    @Override
    public String getPageName() {
        return "follow-extend";
    }

    @Override
    public String[] getPages() {
        // Reports milliseconds since onCreate and the row count: opened at 10000, reported at
        // 13500 with 20 rows gives "3500" and "20"; a null adapter counts as "0".
        return new String[]{
                String.valueOf(System.currentTimeMillis() - startTime),
                adapter == null ? "0" : String.valueOf(adapter.getItemCount())
        };
    }
}
