/*
 * Builds the message tab from the notice overview: initViews wires the tab strip, pager and
 * adapter, then loadTabs fetches the overview and hands its notices to TabAdapter, which makes one
 * list fragment per notice type. The single repository held here is shared with those lists
 * through getApi and is released in onDestroy. refresh fetches the overview again and reloads list
 * pages, and a "type" extra in the activity's intent picks the page to show first.
 */
package com.bilibili.bbq.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.ApiCallback;
import app.common.FragmentCallbacks;
import app.common.NetworkFragment;

import com.bilibili.bbq.comment.comments.model.CommentRidBean;
import com.bilibili.bbq.notification.api.NotificationRepository;
import com.bilibili.bbq.notification.api.bean.NotificationTabBean;
import com.bilibili.bbq.notification.widget.NotificationTabLayout;
import com.bilibili.bbq.notification.widget.TabBadgeProvider;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's message tab: the notice center overview as tabs (one per notice type, with
 * its unread count), each tab a NotificationFragment2 list that shares this page's repository and
 * reply input.
 */
public class NotificationHomeFragment extends NetworkFragment implements FragmentCallbacks {

    /**
     * One repository for the page's whole life: the child lists and the reply dialog all call
     * through it, and it is released only in onDestroy.
     */
    private final NotificationRepository api = new NotificationRepository();
    private NotificationTabLayout tabLayout;
    private ViewPager pager;
    private TabAdapter adapter;

    public static NotificationHomeFragment newInstance() {
        Bundle args = new Bundle();
        // 58 is the padding passed on to every tab's list through TabAdapter.getItem; a fragment
        // made without these arguments passes 0 instead.
        args.putInt("padding", 58);
        NotificationHomeFragment fragment = new NotificationHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_notification_home;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.notification_tabs);
        pager = view.findViewById(R.id.notification_pager);
        adapter = new TabAdapter(getChildFragmentManager());
        tabLayout.setupWithViewPager(pager);
        pager.setAdapter(adapter);
        // A tap clears that tab's red dot right away, before any later overview load brings new
        // counts.
        tabLayout.addTabClickListener(tab -> {
            tabLayout.hideRedDot(tab);
            pager.setCurrentItem(tab.getPosition());
        });
        // The first overview load; until it answers, the adapter has no notices and the pager
        // shows no pages.
        loadTabs();
    }

    public NotificationRepository getApi() {
        return api;
    }

    /**
     * Reply input of the rows: a dialog whose text is posted as a reply to the comment.
     */
    public NotificationController.ReplyController getCommentInput() {
        // Each call to the returned controller builds a fresh EditText and dialog, so nothing is
        // kept between replies; it does nothing once the fragment has no context.
        return (oid, rootId, rpid, profile) -> {
            if (getContext() == null) {
                return;
            }
            final EditText input = new EditText(getContext());
            if (profile != null) {
                input.setHint("回复 @" + profile.uname);
            }
            new AlertDialog.Builder(getContext())
                    .setView(input)
                    .setNegativeButton(R.string.br_cancel, null)
                    .setPositiveButton(R.string.br_confirm, (dialog, which) -> {
                        String message = input.getText().toString().trim();
                        // Blank or whitespace-only text sends nothing; the dialog still closes, as
                        // an AlertDialog's positive button does by default.
                        if (message.isEmpty()) {
                            return;
                        }
                        // The reply goes through the shared repository; success shows a short
                        // toast and a failure shows the error's message.
                        api.addComment(message, oid, rootId, rpid, new ApiCallback<CommentRidBean>() {
                            @Override
                            public void onDataSuccess(CommentRidBean data) {
                                showToast("回复成功");
                            }

                            @Override
                            public void onError(Throwable t) {
                                showToast(t.getMessage());
                            }
                        });
                    })
                    .show();
        };
    }

    /**
     * Loads the overview again (unread counts) and reloads the shown list, or every list when
     * all is set.
     */
    public void refresh(boolean all) {
        // The adapter is made in initViews, so a refresh before the views exist loads nothing.
        if (adapter == null) {
            return;
        }
        loadTabs();
        for (Fragment page : getChildFragmentManager().getFragments()) {
            // With all false, only the page whose user-visible hint is set is reloaded;
            // TabAdapter's behavior flag sets that hint on the current page. Pages that are not
            // Reloadable are skipped.
            if (page instanceof Reloadable && (all || page.getUserVisibleHint())) {
                ((Reloadable) page).reload();
            }
        }
    }

    private void loadTabs() {
        api.fetchTabs(new ApiCallback<NotificationTabBean>() {
            @Override
            public void onDataSuccess(NotificationTabBean data) {
                if (adapter != null && data != null && data.notices != null) {
                    adapter.setNotices(data.notices);
                    // A qing://notification link's type (the home's intent) shows its list once.
                    for (int i = 0; i < data.notices.size(); i++) {
                        // The intent's extra (0 when absent) is compared with each tab's tabType;
                        // on a match the pager jumps there without animation and the extra is
                        // removed, so later overview loads no longer read that type.
                        if (data.notices.get(i).tabType == getActivity().getIntent().getIntExtra("type", 0)) {
                            pager.setCurrentItem(i, false);
                            getActivity().getIntent().removeExtra("type");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                showToast(t.getMessage());
            }

            @Override
            public boolean isCancel() {
                // Reports the request as cancelled once the fragment has lost its activity or been
                // detached.
                return getActivity() == null || isDetached();
            }
        });
    }

    private void showToast(String text) {
        // Skips the toast when there is no context or the text is null, since an error's
        // getMessage() may return null.
        if (getContext() != null && text != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        api.release();
        super.onDestroy();
    }

    /**
     * The FragmentCallbacks page hooks do nothing on this page; refresh is the way to reload it.
     */
    @Override
    public void onPageShow() {
    }

    @Override
    public void onPageHide() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onLoadMore() {
    }

    private final class TabAdapter extends FragmentStatePagerAdapter implements TabBadgeProvider {

        private final List<NotificationTabBean.Notice> notices = new ArrayList<>();

        TabAdapter(FragmentManager fm) {
            // With BEHAVIOR_SET_USER_VISIBLE_HINT the pager calls setUserVisibleHint(true) on the
            // current page only, which refresh relies on to find the shown list.
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        /**
         * Pages already made are kept; titles and unread counts follow the new overview.
         */
        void setNotices(List<NotificationTabBean.Notice> list) {
            notices.clear();
            notices.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            NotificationTabBean.Notice notice = notices.get(position);
            // Each list gets its notice type and view type, plus the padding from this fragment's
            // arguments: 58 when made by newInstance, 0 without arguments.
            Bundle args = getArguments();
            return NotificationFragment2.newInstance(notice.tabType, notice.viewType,
                    args != null ? args.getInt("padding") : 0);
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return notices.get(position).title;
        }

        @Override
        public boolean isRedDotVisible(int tabPosition) {
            // Positions past the notice list have no dot and 0 unread: with two notices, tab 3
            // reads false and 0.
            return tabPosition < notices.size() && notices.get(tabPosition).unread > 0;
        }

        @Override
        public int getUnreadCount(int tabPosition) {
            return tabPosition < notices.size() ? notices.get(tabPosition).unread : 0;
        }
    }
}
