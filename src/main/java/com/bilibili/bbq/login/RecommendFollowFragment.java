/*
 * Shows a grid of recommended users for the viewer to follow, with the first nine preselected, and
 * follows the chosen ones in one request before finishing the host activity. Loading starts in
 * onActivityCreated, and the API callbacks move the screen through the four numbered states in
 * updateState. The adapter holds the items, their selection flags and a running count of selected
 * items, and that count enables or disables the start button. Skip, start, card show and card
 * click each send a tracking event that carries the query id of the first returned item. When the
 * list is not empty, a footer cell spanning all three columns follows the users.
 */
package com.bilibili.bbq.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ForegroundTracker;
import app.common.StateFragment;
import app.common.StatusBarHelper;
import app.common.ToastUtils;

import com.bilibili.bbq.login.api.RecommendApi;
import com.bilibili.bbq.login.bean.RecommendListBean;
import com.bilibili.bbq.login.bean.RecommendUserInfoBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.lib.image.ImageLoader;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.qing.R;
import com.facebook.drawee.view.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendFollowFragment extends StateFragment {

    private RecyclerView recyclerView;
    private View startButton;
    private View skipButton;

    private RecommendAdapter adapter;
    private RecommendApi recommendApi;
    /**
     * Stays empty until a load succeeds with a non-empty list, and is then taken from the first
     * item only.
     */
    private String recommendQueryId = "";

    public static RecommendFollowFragment newInstance() {

        Bundle args = new Bundle();

        RecommendFollowFragment fragment = new RecommendFollowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recommend_recycler);
        skipButton = view.findViewById(R.id.recommend_skip_btn);
        startButton = view.findViewById(R.id.recommend_start);
        View paddingView = view.findViewById(R.id.recommend_top_padding);
        StatusBarHelper.applyTopPadding(paddingView.getContext(), paddingView);

        adapter = new RecommendAdapter();
        // Three columns; the adapter's span lookup uses the same number so the footer fills a
        // whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        skipButton.setOnClickListener(v -> onSkip(v));
        startButton.setOnClickListener(v -> onStartClick(v));
        stateLayout.setOnRetryClickListener(v -> onRetryClick(v));

        // Shows the loading state before any request; the request itself starts in
        // onActivityCreated.
        updateState(1);
    }

    /**
     * Finishes first and then reports action 2 with the current selection, which is null when
     * nothing is selected. The try block keeps a tracking failure from throwing out of the click
     * handler.
     */
    private void onSkip(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
        try {
            new TrackEvent.Builder().setEventId("bbq.general.general.fresher-rcmd.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(2, adapter.getSelectedIds(), recommendQueryId).build().send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a selection, state 4 locks the screen while the follow request runs; with none, the
     * activity just finishes. Action 1 is reported in both cases, with ids possibly null.
     */
    private void onStartClick(View view) {
        String ids = adapter.getSelectedIds();
        if (!TextUtils.isEmpty(ids)) {
            updateState(4);
            followUsers(ids);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        new TrackEvent.Builder().setEventId("bbq.general.general.fresher-rcmd.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(1, ids, recommendQueryId).build().send();
    }

    /**
     * Back to loading, then the same request as the first load.
     */
    private void onRetryClick(View view) {
        updateState(1);
        loadRecommendList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadRecommendList();
    }

    /**
     * Creates the RecommendApi service on first use and reuses it for follow requests. Success
     * shows the list and error shows the retry state.
     */
    private void loadRecommendList() {
        if (recommendApi == null) {
            recommendApi = ApiServiceFactory.create(RecommendApi.class);
        }
        recommendApi.getRecommendList().enqueue(new ApiCallback<RecommendListBean>() {
            @Override
            public void onDataSuccess(RecommendListBean data) {
                // State 3 enables the start button unconditionally. setData runs after it and
                // resets the enabled state from the selection count, so this order matters.
                updateState(3);
                try {
                    // Throws for null data, a null list or an empty list; the catch keeps the
                    // earlier query id, and setData still handles null data.
                    recommendQueryId = data.list.get(0).queryId;
                } catch (Exception e) {
                    // Do nothing
                }
                adapter.setData(data);
            }

            @Override
            public void onError(Throwable t) {
                Toast toast = Toast.makeText(ForegroundTracker.getAppContext(), R.string.fragment_play_net_error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.show(toast);
                updateState(2);
            }
        });
    }

    /**
     * uID is the comma-joined id string from getSelectedIds. Success finishes the activity;
     * failure shows a toast and returns to state 3 so the user can change the selection or try
     * again.
     */
    private void followUsers(String uID) {
        if (recommendApi == null) {
            recommendApi = ApiServiceFactory.create(RecommendApi.class);
        }
        recommendApi.postMultiFollow(uID).enqueue(new ApiCallback<Void>() {
            @Override
            public void onDataSuccess(Void data) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Throwable t) {
                Toast toast = Toast.makeText(ForegroundTracker.getAppContext(), R.string.fragment_play_net_error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.show(toast);
                updateState(3);
            }
        });
    }

    // 1: loading, 2: load failed, 3: list shown, 4: follow request running
    private void updateState(int state) {
        if (state == 1) {
            showLoading();
            startButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        } else if (state == 2) {
            showError();
            startButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        } else if (state == 3) {
            showContent();
            startButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            startButton.setEnabled(true);
            adapter.setItemsEnabled(true);
        } else if (state == 4) {
            showContent();
            startButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            startButton.setEnabled(false);
            adapter.setItemsEnabled(false);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.bbq_user_fragment_recommend_follow;
    }

    /**
     * The constructor marks the item selected, but setData then sets the flag by the item's
     * position.
     */
    private static class RecommendItem {

        long userId;
        boolean selected;

        RecommendUserInfoBean info;

        public RecommendItem(RecommendUserInfoBean info) {
            this.info = info;
            this.selected = true;
            this.userId = info.mid;
        }

    }

    /**
     * View type 1 is a user card at positions 0 to size-1, and type 2 is the footer at position
     * size.
     */
    private class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<RecommendItem> items = new ArrayList<>();
        private FooterSpanSizeLookup spanLookup;
        /**
         * Mirrors how many items are selected; setData recounts it, and each card click adds or
         * removes one.
         */
        private int followCount = 0;
        /**
         * False while a follow request runs, so cards ignore clicks.
         */
        private boolean clickEnabled = true;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new MoreViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.bbq_user_recommend_more_item, parent, false));
            } else {
                return new UserViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.bbq_user_recommend_follow_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer has nothing to bind.
            if (holder instanceof UserViewHolder) {
                UserViewHolder userHolder = (UserViewHolder) holder;
                RecommendItem item = items.get(position);
                RecommendUserInfoBean data = item.info;
                if (!TextUtils.isEmpty(data.face)) {
                    ImageLoader.getInstance().load(data.face, userHolder.avatarView);
                }
                userHolder.nameView.setText(data.uname);
                userHolder.fanCountView.setText(String.format(getResources().getString(R.string.bbq_user_fan_count),
                        CountFormatter.formatCount(data.fan), CountFormatter.formatCount(data.videoCount)));
                userHolder.descView.setText(data.recommendReason);
                userHolder.itemView.setActivated(item.selected);
                // The listener keeps the position from bind time; the list only changes through
                // setData, which calls notifyDataSetChanged and so rebinds every card.
                userHolder.itemView.setOnClickListener(v -> onItemClick(position, v));
            } else if (holder instanceof MoreViewHolder) {
                MoreViewHolder moreHolder = (MoreViewHolder) holder;
            }
        }


        /**
         * Toggles selection and the view's activated state, updates the start button through the
         * count, and reports 1 for selected or 2 for deselected.
         */
        private void onItemClick(int position, View view) {
            if (!clickEnabled) {
                return;
            }
            RecommendItem item = items.get(position);
            item.selected = !item.selected;
            view.setActivated(item.selected);
            updateFollowCount(item.selected);
            new TrackEvent.Builder().setEventId("bbq.general.general.fresher-rcmd-card.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(item.userId, position, item.selected ? 1 : 2, recommendQueryId).build().send();
        }

        /**
         * Adds one cell for the footer only when there are users; for example 12 users give 13
         * cells and 0 users give 0, with no footer.
         */
        @Override
        public int getItemCount() {
            int count = items.size();
            if (count != 0) {
                count += 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == items.size()) {
                return 2;
            } else {
                return 1;
            }
        }

        /**
         * Reports a card-show event each time a user card is attached; the footer sits at position
         * size and is skipped.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            int position = holder.getAdapterPosition();
            if (position < items.size()) {
                RecommendItem item = items.get(position);
                new TrackEvent.Builder().setEventId("bbq.general.general.fresher-rcmd-card.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArgs(item.userId, position, recommendQueryId).build().send();
            }
        }

        /**
         * Replaces all items. For example, 12 users leave indices 0 to 8 selected, so followCount
         * is 9, and indices 9 to 11 unselected.
         */
        public void setData(RecommendListBean data) {
            items.clear();
            followCount = 0;
            if (data == null || data.list == null) {
                // do nothing
            } else {
                final int realSize = data.list.size();
                for (int i = 0; i < realSize; i++) {
                    RecommendItem item = new RecommendItem(data.list.get(i));
                    if (i < 9) {
                        item.selected = true;
                        followCount++;
                    } else {
                        item.selected = false;
                    }
                    items.add(item);
                }
            }

            // A null or empty list leaves followCount at 0 and disables the start button.
            if (followCount > 0) {
                startButton.setEnabled(true);
            } else {
                startButton.setEnabled(false);
            }
            notifyDataSetChanged();
        }

        public void setItemsEnabled(boolean enabled) {
            clickEnabled = enabled;
        }

        /**
         * Walks from the last item to the first, so ids come out in reverse order: selected users
         * 10, 20 and 30 give "30,20,10". Returns null when nothing is selected, and
         * TextUtils.isEmpty treats that as empty.
         */
        public String getSelectedIds() {
            StringBuilder idBuilder = new StringBuilder();
            final int count = items.size();
            for (int i = count - 1; i >= 0; i--) {
                RecommendItem item = items.get(i);
                if (item.selected) {
                    idBuilder.append(item.userId);
                    idBuilder.append(",");
                }
            }
            if (idBuilder.length() > 0) {
                return idBuilder.substring(0, idBuilder.length() - 1);
            } else {
                return null;
            }
        }

        /**
         * The start button stays enabled only while at least one card is selected.
         */
        private void updateFollowCount(boolean selected) {
            if (selected) {
                followCount++;
            } else {
                followCount--;
            }

            if (followCount > 0) {
                startButton.setEnabled(true);
            } else {
                startButton.setEnabled(false);
            }
        }

        public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
            if (spanLookup == null) {
                spanLookup = new FooterSpanSizeLookup();
            }
            return spanLookup;
        }

        /**
         * Gives the footer all 3 spans and each user card 1.
         */
        private class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

            @Override
            public int getSpanSize(int position) {
                if (position == items.size()) {
                    return 3;
                } else {
                    return 1;
                }
            }
        }

    }


    private static class UserViewHolder extends RecyclerView.ViewHolder {

        StaticImageView avatarView;
        TextView nameView;
        TextView fanCountView;
        TextView descView;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (StaticImageView) itemView.findViewById(R.id.recommend_avatar);
            nameView = (TextView) itemView.findViewById(R.id.recommend_username);
            fanCountView = (TextView) itemView.findViewById(R.id.recommend_fan_count);
            descView = (TextView) itemView.findViewById(R.id.recommend_description);
        }
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder {


        public MoreViewHolder(View itemView) {
            super(itemView);
        }
    }

}
