/*
 * Shows a paged list of users in a FriendRelationAdapter, loaded by a RelationFollowLoader
 * presenter that reports back through the RelationView callbacks. initData and the retry button
 * ask for the first page with loadData(true), and the endless scroll listener asks for later pages
 * with loadData(false). Errors and empty results take over the screen only while the list is still
 * empty. When a space page opened from a row returns, its follow state is copied into the matching
 * user. Page statistics report time on page and the number of loaded users.
 */
package com.bilibili.bbq.space.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BasePresenter;
import app.common.EndlessScrollListener;
import app.common.PageStatsProvider;
import app.common.PresenterCompatActivity;
import app.common.R;
import app.common.Statistics;
import app.common.ToolbarHelper;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

public class ImportFriendsActivity extends PresenterCompatActivity implements PageStatsProvider, RelationContract.RelationView {

    private FriendRelationAdapter adapter;
    private EndlessScrollListener scrollListener;
    private long startTime;

    @Override
    protected BasePresenter createPresenter() {
        // Every cast of presenter to RelationFollowLoader in this class relies on
        // newPresenterInstance returning one, including in any subclass that overrides it.
        return newPresenterInstance();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ImportFriendsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start of the elapsed time that getArgs reports as its first value.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_import_friend;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        RecyclerView list = stateLayout.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new FriendRelationAdapter(this, null);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, RecyclerView view) {
                ((RelationFollowLoader) presenter).loadData(false);
            }
        };
        list.setAdapter(adapter);
        list.addOnScrollListener(scrollListener);
        stateLayout.setOnRetryClickListener(this::onRetryClicked);
        stateLayout.showLoading();
    }

    private void onRetryClicked(View view) {
        ((RelationFollowLoader) presenter).loadData(true);
    }

    @Override
    protected Toolbar createToolbar() {
        return new ToolbarHelper.Builder(this)
                .setTitle("我的B站关注")
                .setHideNavigation(true)
                .addClickListener(R.id.toolbar_back, this::onBackClicked).build();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        ((RelationFollowLoader) presenter).loadData(true);
    }

    protected RelationFollowLoader newPresenterInstance() {
        return new RelationFollowLoader();
    }

    @Override
    public void showError(String message) {
        showToast(message);
        // With rows already on screen, a failed page only shows the toast and calls markBusy on
        // the scroll listener, which keeps the list; with no rows, the full error state replaces
        // it.
        if (adapter != null && adapter.getItemCount() > 0) {
            scrollListener.markBusy();
        } else {
            showError();
        }
    }

    @Override
    public void showUsers(List<BBQVideoUrlBean.UserInfo> items) {
        // showEmpty is called before the null check, so it runs for an empty page as well.
        showEmpty();
        if (items == null || items.isEmpty()) {
            return;
        }
        if (adapter != null) {
            adapter.addAll(items);
        }
    }

    @Override
    public void showEmptyState() {
        // Once any users are loaded, a later empty page leaves the list as it is.
        if (adapter != null && adapter.getItemCount() > 0) {
            //has loaded data
            return;
        }
        super.showEmptyState();
        TextView textView = findViewById(R.id.empty_hint_2);
        textView.setText(getString(R.string.space_empty_video));
    }

    @Override
    protected void onPause() {
        Statistics.getInstance().onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2235 is the request code FriendRelationAdapter uses when it opens a user's space page.
        if (2235 == requestCode && resultCode == RESULT_OK && data != null) {
            if (adapter != null) {
                // Example: userId 42 comes back with followState 1. The first user with mid 42
                // whose state is 0 is set to 1, and only that row is rebound. A missing userId
                // gives -1, which matches only a user whose mid is -1, and the loop stops at the
                // first match either way.
                long mid = data.getLongExtra("userId", -1);
                int followState = data.getIntExtra("followState", 0);
                List<BBQVideoUrlBean.UserInfo> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    BBQVideoUrlBean.UserInfo user = items.get(i);
                    if (user != null && user.mid == mid) {
                        if (user.mFollowState != followState) {
                            user.mFollowState = followState;
                            adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String[] getArgs() {
        // Example: opened 5000 ms ago with 20 users loaded, this returns {"5000", "20"}.
        String isCancel = String.valueOf(System.currentTimeMillis() - startTime);
        String pagesNum = adapter == null ? "0" : String.valueOf(adapter.getItemCount());
        return new String[]{isCancel, pagesNum};
    }

    @Override
    public String getEventId() {
        return "bbq.follow-extend.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "follow-extend";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
