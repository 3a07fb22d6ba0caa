/*
 * Shows topic suggestions for the post editor in a list of at most ten rows, and inserts the
 * tapped topic as a hashtag into the parent NewPostFragment. History is loaded from shared
 * preferences when the activity is created. searchTopics then queries TopicSearcher and, on
 * success, builds the list from either the history (empty query) or the typed name, followed by
 * the search results. saveHistory writes the posted topics plus the earlier history back to the
 * same preferences. Scrolling the list hides the soft keyboard unless keepInputVisible is set.
 */
package com.bilibili.bbq.editor.submit;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.editor.submit.api.TopicSearcher;
import com.bilibili.bbq.editor.submit.api.bean.TitleExtraBean;
import com.bilibili.bbq.editor.submit.api.bean.TopicInfoBean;
import com.bilibili.bbq.editor.submit.api.bean.TopicInfoList;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import app.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends Fragment {

    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private TopicSearcher topicApi;
    private InputMethodManager inputMethodManager;
    /**
     * In-memory history filled by loadHistory. saveHistory writes preferences but does not refresh
     * this list.
     */
    private List<TopicInfoBean> historyTopics = new ArrayList<>();
    /**
     * When true, scrolling leaves the keyboard open; it is reset to false each time the fragment
     * is shown again.
     */
    private boolean keepInputVisible;

    public static TopicListFragment newInstance() {

        Bundle args = new Bundle();

        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same adapter and its topics are reattached if
        // the view is rebuilt.
        adapter = new TopicAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bbq_layout_new_post_recycler, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        recyclerView = root.findViewById(R.id.new_post_recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle state, dragging or settling, hides the keyboard. inputMethodManager
                // stays null until onActivityCreated.
                if (newState != RecyclerView.SCROLL_STATE_IDLE
                        && inputMethodManager != null && !keepInputVisible) {
                    inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The show event is sent only when the fragment becomes visible while resumed, never on
        // hide.
        if (!hidden) {
            keepInputVisible = false;
            if (isResumed()) {
                new TrackEvent.Builder()
                        .setEventId("bbq.post.edit.topic-list.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .build()
                        .send();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //初始化就加载默认的历史话题
        loadHistory();
    }

    public void searchTopics(String name) {
        requestTopics(name);
    }

    /**
     * Puts the posted topics first, marked hotType 2 so their rows show the history icon. It then
     * fills from the earlier history, skipping entries already present by TopicInfoBean.equals and
     * stopping at ten. For example, three new topics and nine old ones with one duplicate keep 3 +
     * 7 = 10 entries.
     */
    public void saveHistory(List<TitleExtraBean> topicBeans) {
        Context context = getContext();
        if (context != null) {
            List<TopicInfoBean> list = new ArrayList<>(10);
            int size = topicBeans.size();
            int historySize = historyTopics.size();
            int count = 0;
            // count always equals list.size() here; both loops stop once ten entries are
            // collected.
            for (int i = 0; i < size && count < 10; i++) {
                TopicInfoBean bean = new TopicInfoBean();
                bean.name = topicBeans.get(i).name;
                bean.hotType = 2;
                if (!list.contains(bean)) {
                    list.add(bean);
                    count++;
                }
            }
            for (int i = 0; i < historySize && count < 10; i++) {
                TopicInfoBean bean = historyTopics.get(i);
                if (!list.contains(bean)) {
                    list.add(bean);
                    count++;
                }
            }

            SharedPreferences sp = context.getSharedPreferences("bbq.account.topic.history", Context.MODE_PRIVATE);
            String text = JSON.toJSONString(list);
            sp.edit().putString("history", text).apply();
        }
    }

    /**
     * Reads the JSON array written by saveHistory. A missing or empty string leaves historyTopics
     * unchanged, and a null context skips the read.
     */
    private void loadHistory() {
        Context context = getContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("bbq.account.topic.history", Context.MODE_PRIVATE);
            String history = sp.getString("history", null);
            if (!TextUtils.isEmpty(history)) {
                historyTopics.clear();
                historyTopics.addAll(JSON.parseArray(history, TopicInfoBean.class));
            }
        }
    }

    /**
     * Does nothing unless the parent fragment is a NewPostFragment. The tag is passed with a
     * leading # and a trailing space.
     */
    void insertTopic(TopicInfoBean bean) {
        Fragment parent = getParentFragment();
        if (parent instanceof NewPostFragment) {
            ((NewPostFragment) parent).replaceHashtagText("#" + bean.name + " ");
        }
    }

    /**
     * The searcher is created on the first request and reused. Each response shows topics for the
     * name it was requested with, while errors are ignored and leave the list as it was.
     */
    private void requestTopics(final String name) {
        if (topicApi == null) {
            topicApi = new TopicSearcher();
        }
        topicApi.reloadTopics(name, new ApiCallback() {
            private void handleTopics(TopicInfoList result) {
                if (!isDetached() && result != null) {
                    showTopics(name, result);
                }
            }

            @Override
            public void onDataSuccess(Object data) {
                handleTopics((TopicInfoList) data);
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    private void showTopics(String name, TopicInfoList result) {
        // An empty query lists the history first. Otherwise the typed name leads as an entry with
        // hotType 0 and topicId 0, so neither icon is shown. Search results then follow unless
        // already present.
        List<TopicInfoBean> list = new ArrayList<>();
        if (TextUtils.isEmpty(name)) {
            //没有话题名时，加载历史话题
            list.addAll(historyTopics);
        } else {
            //把已经输入的话题显示在第一个
            TopicInfoBean bean = new TopicInfoBean();
            bean.name = name;
            bean.hotType = 0;
            bean.topicId = 0;
            list.add(bean);
        }
        //添加搜索到的话题
        if (result.list != null) {
            for (TopicInfoBean bean : result.list) {
                if (!list.contains(bean)) {
                    list.add(bean);
                }
            }
        }

        if (adapter != null) {
            adapter.setTopics(list);
        }
    }

    private static class TopicViewHolder extends RecyclerView.ViewHolder {

        public TextView mainText;
        public View historyIcon;
        public View hotIcon;

        public TopicViewHolder(View itemView) {
            super(itemView);
            this.mainText = itemView.findViewById(R.id.new_post_topic_main);
            this.historyIcon = itemView.findViewById(R.id.new_post_topic_history);
            this.hotIcon = itemView.findViewById(R.id.new_post_topic_hot);
        }
    }

    /**
     * Keeps its own copy of the topic list; setTopics replaces the copy wholesale and redraws
     * every row.
     */
    private class TopicAdapter extends RecyclerView.Adapter {

        private List<TopicInfoBean> topics = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createTopicViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindTopic((TopicViewHolder) holder, position);
        }

        public TopicViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.bbq_layout_new_post_recycler_item, parent, false);
            return new TopicViewHolder(itemView);
        }

        public void bindTopic(TopicViewHolder holder, final int position) {
            // The position is captured at bind time for the click handler. hotType 2 shows the
            // history icon, 1 shows the hot icon, and any other value shows neither.
            if (position < topics.size()) {
                final TopicInfoBean bean = topics.get(position);
                holder.mainText.setText("#" + bean.name);
                holder.historyIcon.setVisibility(bean.hotType == 2 ? View.VISIBLE : View.GONE);
                holder.hotIcon.setVisibility(bean.hotType == 1 ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportTopicClick(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Caps the visible rows at ten, so 14 topics show the first 10. Later entries stay in
            // topics but are never bound.
            int size = topics.size();
            return size > 10 ? 10 : size;
        }

        /**
         * Reports topicId, the one-based row number and hotType, then inserts the topic. The
         * bounds check skips a click on a position no longer in the list.
         */
        private void reportTopicClick(int position) {
            if (position < topics.size()) {
                TopicInfoBean bean = topics.get(position);
                new TrackEvent.Builder()
                        .setEventId("bbq.post.edit.topic-list.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(Long.valueOf(bean.topicId), Integer.valueOf(position + 1), Integer.valueOf(bean.hotType))
                        .build()
                        .send();

                insertTopic(bean);
            }
        }

        public void setTopics(List<TopicInfoBean> list) {
            topics.clear();
            topics.addAll(list);
            notifyDataSetChanged();
        }

    }

}
