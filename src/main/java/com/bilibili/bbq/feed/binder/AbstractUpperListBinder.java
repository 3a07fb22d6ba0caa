/*
 * Binds a horizontal list of recommended uploaders inside a feed row. The first bind of a row sets
 * up its inner RecyclerView with a horizontal layout, spacing and an UpperCardAdapter. Later binds
 * reuse that adapter and replace its items only when the uploader mids differ. All inner lists set
 * up by one binder instance share one view pool, and each bind sends one show event per uploader.
 */
package com.bilibili.bbq.feed.binder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseItemBinder;
import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.DensityUtils;
import app.common.ItemBinder;

import com.bilibili.bbq.feed.adapter.UpperCardAdapter;
import com.bilibili.bbq.feed.bean.story.UpperListStory;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.qing.R;

import java.util.List;

/**
 * 推荐UP主横向列表
 */
public abstract class AbstractUpperListBinder extends BaseItemBinder<UpperListStory, ButterKnifeViewHolder> {

    /**
     * Shared by every inner list this binder sets up, so card views that leave one row can be
     * reused in another.
     */
    private final RecyclerView.RecycledViewPool sharedViewPool = new RecyclerView.RecycledViewPool();

    public AbstractUpperListBinder() {
        // Keeps up to 10 spare views for the R.layout.bbq_item_inner_upper view type in the shared
        // pool.
        sharedViewPool.setMaxRecycledViews(R.layout.bbq_item_inner_upper, 10);
    }

    @Override
    public void bind(UpperListStory item,
                                         ButterKnifeViewHolder h, List<ItemBinder<? super UpperListStory, ? extends BaseViewHolder>> binders, int position, List<Object> payloads) {
        super.bind(item, h, binders, position, payloads);
        RecyclerView recyclerView = (RecyclerView) h.findViewById(R.id.upper_list);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        List<BBQFollowPageBean.UserBean> list = item.getUsers();
        // An UpperCardAdapter already in place means this RecyclerView was set up on an earlier
        // bind, so only the data is refreshed.
        if (adapter instanceof UpperCardAdapter) {
            UpperCardAdapter upperCardAdapter = (UpperCardAdapter) adapter;
            // Items are replaced only when the mids differ, so a plain rebind with the same
            // uploaders does not reset the list.
            boolean changed = !isSameUserList(upperCardAdapter.getItems(), list);
            if (changed) {
                upperCardAdapter.setItems(list);
            }
        } else {
            Context context = recyclerView.getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            // Children go back to the shared pool when the RecyclerView detaches, instead of
            // staying with this list.
            layoutManager.setRecycleChildrenOnDetach(true);
            // Lets the nested list prefetch 4 cards when its row is about to scroll into view.
            layoutManager.setInitialPrefetchItemCount(4);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setRecycledViewPool(sharedViewPool);
            recyclerView.setAdapter(new UpperCardAdapter(context, item.getUsers()));
            // The decoration is added only during first setup, because adding it on every bind
            // would stack the 3 dp offsets.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // 左右各留3dp间距
                    outRect.left = outRect.right = DensityUtils.dp2px(context, 3f);
                }
            });

        }

        if (null != list) {
            // Any Exception from tracking is caught and printed, so binding carries on. Events are
            // sent on every bind, including rebinds with an unchanged list.
            try {
                for (BBQFollowPageBean.UserBean userBean : list) {
                    new TrackEvent.Builder()
                            .setEventId("bbq.follow.rcmd-up-card.up.show")
                            .setType(EventType.EVENT_TYPE_SHOW)
                            .withArg5(userBean.mid)
                            .withArg6(userBean.queryId)
                            .build().send();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares two lists by mid at each position. Two nulls match, a single null does not, and the
     * sizes must agree. For example, [mid 1, mid 2] against [mid 1, mid 3] fails at index 1.
     */
    private boolean isSameUserList(List<BBQFollowPageBean.UserBean> a, List<BBQFollowPageBean.UserBean> b) {
        if (a == null && b == null) {
            return true;
        }

        if (a == null) {
            return false;
        }

        if (b == null) {
            return false;
        }

        if (a.size() != b.size()) {
            return false;
        }

        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).mid != b.get(i).mid) {
                return false;
            }
        }

        return true;
    }

}
