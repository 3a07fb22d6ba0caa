/*
 * Shows recommended topics as a row of tappable chips inside the post editor. When the activity is
 * created it asks TopicSearcher for topics and, if the fragment is still attached, fills the
 * container looked up in onViewCreated with one TextView per topic. Tapping a chip sends a click
 * tracking event and inserts the chip's text into the parent NewPostFragment.
 */
package com.bilibili.bbq.editor.submit;

import com.bilibili.qing.R;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.common.DensityUtils;

import com.bilibili.bbq.editor.submit.api.TopicSearcher;
import com.bilibili.bbq.editor.submit.api.bean.TopicInfoBean;
import com.bilibili.bbq.editor.submit.api.bean.TopicInfoList;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import app.common.ApiCallback;

import java.util.List;

public class RecommendTopicFragment extends Fragment {
    private TopicSearcher topicApi;
    private ViewGroup container;

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static RecommendTopicFragment newInstance() {
        Bundle args = new Bundle();
        RecommendTopicFragment fragment = new RecommendTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bbq_layout_new_post_topic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before showTopics runs; the fragment lifecycle calls onViewCreated before
        // onActivityCreated, which starts the request.
        container = view.findViewById(R.id.submit_tag_topic_container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new search starts each time onActivityCreated runs; errors are ignored, so the
        // container keeps whatever it had.
        topicApi = new TopicSearcher();
        topicApi.searchTopics("", new ApiCallback<TopicInfoList>() {
            @Override
            public void onDataSuccess(TopicInfoList data) {
                handleTopics(data);
            }

            @Override
            public void onError(Throwable t) {

            }

            public void handleTopics(TopicInfoList data) {
                // A response that arrives after the fragment is detached, or that has no data,
                // leaves the views untouched.
                if (isDetached()) {
                    return;
                }
                if (data == null) {
                    return;
                }
                showTopics(data.list);
            }
        });
    }

    private void showTopics(List<TopicInfoBean> topics) {
        Context context = getContext();
        // No context means the fragment is not attached, so no views are built.
        if (context == null) {
            return;
        }
        // Old chips are removed first, so a null or empty list leaves the container empty.
        container.removeAllViews();
        if (topics == null || topics.isEmpty()) {
            return;
        }
        int size = topics.size();
        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setPadding(DensityUtils.dpToPx(context, 12), 0, DensityUtils.dpToPx(context, 12), 0);
            textView.setTextColor(getResources().getColor(R.color.bbq_text_color_primary_dark));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 25));
            // Every chip but the last gets a 6dp right margin, e.g. with three topics the first
            // two are spaced and the last ends flush.
            if (i != size - 1) {
                params.setMargins(0, 0, DensityUtils.dpToPx(context, 6), 0);
            }
            textView.setLayoutParams(params);
            textView.setBackground(getResources().getDrawable(R.drawable.bbq_edit_submit_tag_bg));
            // This text, with its leading # and trailing space, is exactly what insertText
            // receives on a tap.
            textView.setText("#" + topics.get(i).name + " ");
            // Copies made final so the click listener can capture the topic id and its position.
            final long topicId = topics.get(i).topicId;
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event parameter uses the topic id as key and the position as value, e.g.
                    // topic 42 at index 1 sends "42" -> "1".
                    new TrackEvent.Builder()
                            .setEventId("bbq.post.edit.rcmd-topic.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .putParam(String.valueOf(topicId), String.valueOf(index))
                            .build().send();
                    Fragment parent = getParentFragment();
                    // Text is inserted only when the parent is a NewPostFragment; otherwise the
                    // tap just sends the event.
                    if (parent instanceof NewPostFragment) {
                        ((NewPostFragment) parent).insertText(textView.getText());
                    }
                }
            });
            // Chips are added in list order, so the first topic returned appears first.
            container.addView(textView);
        }
    }

}
