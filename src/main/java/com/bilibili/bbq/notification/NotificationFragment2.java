/*
 * Shows one paged notification list for a given type in a RecyclerView, with empty and error views
 * driven by the list model's state. onCreate builds a NotificationController from the arguments
 * and wraps it in a NotificationListModel, whose state changes reach applyState through
 * tabListener. onViewCreated connects the adapter, the near-end scroll prefetch and the
 * over-scroll trigger to that model. The first refresh runs once, when the fragment exists and is
 * visible to the user. A reload asked for while the fragment is hidden waits in pendingLoad until
 * it is next shown, and each load also notifies an optional LoadContentListener.
 */
package com.bilibili.bbq.notification;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DebouncedClickListener2;
import app.common.DensityUtils;
import app.common.ForegroundTracker;
import app.common.NotificationListModel;
import app.common.PagedListModel;
import app.common.StateFragment;
import app.common.ToastUtils;

import com.bilibili.bbq.baseui.widget.OverScrollRecyclerView;
import com.bilibili.lib.image.ImagePauseOnScrollListener;
import app.common.ApiCallback;
import com.bilibili.qing.R;

public class NotificationFragment2 extends StateFragment implements NotificationController.UnreadCallback, Reloadable{
    private NotificationController dataSource;
    private NotificationListModel loader;
    private FrameLayout container;
    private RecyclerView recyclerView;
    private int type;
    /**
     * Set once the first refresh has been issued, so later visibility changes do not refresh
     * again.
     */
    private boolean loaded = false;
    /**
     * -1 means no state has arrived yet; onViewCreated re-applies only positive values.
     */
    private int state = -1;
    /**
     * True when reload() was called while hidden; the next setUserVisibleHint(true) consumes it.
     */
    private boolean pendingLoad = false;
    /**
     * Prefetches the next page when the last visible row is within 11 rows of the end. For
     * example, with 30 items, reaching position 19 (30 - 11) calls loadMore(false). A last visible
     * position of 0 never triggers it.
     */
    private ImagePauseOnScrollListener scrollListener = new ImagePauseOnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager.getChildCount() > 0) {
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                if (lastPosition > 0) {
                    if(lastPosition >= layoutManager.getItemCount() - 11) {
                        loader.loadMore(false);
                    }
                }
            }
        }
    };
    /**
     * Pulling past the end (positive delta) loads more only while the model is in state 5, and
     * passes true, unlike the scroll prefetch.
     */
    private OverScrollRecyclerView.OverScrollListener overScrollListener = new OverScrollRecyclerView.OverScrollListener() {
        @Override
        public void onOverScroll(OverScrollRecyclerView recyclerView, int delta) {
            if(delta > 0 && state == 5) {
                loader.loadMore(true);
            }
        }
    };

    /**
     * bottomPadding is in dp and is converted to pixels in onViewCreated; the three keys must
     * match the ones read back in onCreate and onViewCreated.
     */
    public static NotificationFragment2 newInstance(int type, int viewtype, int bootomPadding) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("viewtype", viewtype);
        args.putInt("bottomPadding", bootomPadding);
        NotificationFragment2 fragment = new NotificationFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("comment list: null arguments.");
        }

        // Guards against onCreate running twice on the same instance, which would replace the
        // controller and model the view already uses.
        if (dataSource != null) {
            throw new IllegalStateException("comment context already attached!");
        }


        type = args.getInt("type");
        dataSource = new NotificationController(type, args.getInt("viewtype"));
        // The API and comment input are taken from the parent only when it is a
        // NotificationHomeFragment; onNotify later relies on dataSource.getApi().
        if (getParentFragment() instanceof NotificationHomeFragment) {
            dataSource.setApi(((NotificationHomeFragment) getParentFragment()).getApi());
            dataSource.setCommentInput(((NotificationHomeFragment) getParentFragment()).getCommentInput());
        }
        dataSource.setCallback(this);
        this.loader = new NotificationListModel(dataSource);
        // The listener is set before any refresh can run, so the first state change already
        // reaches applyState.
        this.loader.setStateListener(tabListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_notification_recycler;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.notification_container);
        recyclerView = view.findViewById(R.id.notification_recycler);
        if (recyclerView == null) {
            throw new NullPointerException("RecyclerView not found");
        }
        Bundle arg = getArguments();
        if (arg != null) {
            int bottomPadding = arg.getInt("bottomPadding");
            // Padding goes on the root view, and only for positive values; 0 or a missing argument
            // leaves the layout's padding as it is.
            if (bottomPadding > 0) {
                view.setPadding(0, 0, 0, DensityUtils.dip2px(recyclerView.getContext(), bottomPadding));
            }
        }
        NotificationListAdapter adapter = new NotificationListAdapter(dataSource.getSource() == 4);
        adapter.setDataSource(loader);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        if (recyclerView instanceof OverScrollRecyclerView) {
            ((OverScrollRecyclerView) recyclerView).setOverScrollListener(overScrollListener);
        }
        recyclerView.setAdapter(adapter);
        // When the view is recreated after a state arrived, restore that state; otherwise start
        // with the content view.
        if (state > 0) {
            applyState(state);
        } else {
            showContent();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that is already visible when created, because setUserVisibleHint may
        // have run before onCreate, while loader was still null.
        if (getUserVisibleHint()) {
            if (!loaded) {
                loader.refresh();
                loaded = true;
                dispatchLoadContent();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The loader check matters because the hint can arrive before onCreate has built the
        // model.
        if (isVisibleToUser && loader != null) {
            if (!loaded) {
                loader.refresh();
                loaded = true;
                pendingLoad = false;
                dispatchLoadContent();
            } else if (pendingLoad) {
                loader.reload();
                pendingLoad = false;
                dispatchLoadContent();
            }
        }
    }

    @Override
    public void reload() {
        // Detached fragments ignore the request; hidden ones defer it to the next
        // setUserVisibleHint(true).
        if (getContext() == null) {
            return; // Not attached
        }
        if (getUserVisibleHint()) {
            if (loader != null) {
                loader.reload();
                dispatchLoadContent();
            }
        } else {
            pendingLoad = true;
        }
    }

    @Override
    public void onNotify(long id) {
        // Deletes the notice on the server; on success the model is given the id, on failure the
        // error message is shown as a centered toast.
        dataSource.getApi().deleteNotification(id, new ApiCallback<Void>(){

            @Override
            public void onDataSuccess(Void data) {
                loader.findPosition(id);
            }

            @Override
            public void onError(Throwable e) {
                // The application context is used so the toast can still be built if the fragment
                // has detached before the callback.
                Toast toast = Toast.makeText(ForegroundTracker.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.show(toast);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is forwarded so the model can track whether the list is on screen.
        loader.onViewShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        loader.onViewHidden();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the state listener stops late state changes from calling applyState on a
        // destroyed fragment.
        loader.onDestroyView();
        loader.setStateListener(null);
        recyclerView = null;
    }

    /**
     * Sets the retry handler and switches straight to the error view.
     */
    public void setRetryListener(View.OnClickListener listener) {
        stateLayout.setOnRetryClickListener(listener);
        showError();
    }

    public interface LoadContentListener {
        void onLoadContent();
    }
    private LoadContentListener contentListener;
    public void setContentListener(LoadContentListener listener) {
        contentListener = listener;
    }

    /**
     * Called after every refresh or reload this fragment starts, including retries.
     */
    public void dispatchLoadContent() {
        if (contentListener != null) {
            contentListener.onLoadContent();
        }
    }
    private PagedListModel.StateListener tabListener = new PagedListModel.StateListener(){
        @Override
        public void onStateChanged(int oldState, int newState) {
            // Repeated states are ignored, so the same view is not re-applied.
            if (oldState == newState) {
                return;
            }
            applyState(newState);
        }
    };

    /**
     * Types 1 to 4 each choose an image and a hint; any other type shows no image and no hint
     * text. It needs an attached context for the drawables.
     */
    public void showEmptyState() {
        showEmpty();
        Drawable img = null;
        String hint = "";
        switch (type) {
            case 1:
                img = ContextCompat.getDrawable(getContext(),R.drawable.bbq_empty_collection);
                hint = "等赞中~";
                break;
            case 2:
                img = ContextCompat.getDrawable(getContext(),R.drawable.bbq_empty_notification);
                hint = "没有坏消息就是好消息";
                break;
            case 3:
                img = ContextCompat.getDrawable(getContext(),R.drawable.bbq_empty_emptying);
                hint = "可能你没有吸粉体质~";
                break;
            case 4:
                img = ContextCompat.getDrawable(getContext(),R.drawable.bbq_empty_empty);
                hint = "没有坏消息就是好消息";
                break;
        }
        ((ImageView)stateLayout.findViewById(R.id.empty_image)).setImageDrawable(img);
        ((TextView)stateLayout.findViewById(R.id.empty_hint_2)).setText(hint);
        ((TextView)stateLayout.findViewById(R.id.empty_hint_2)).setTextColor(this.getResources().getColor(R.color.bbq_text_color_primary_dark));
    }

    /**
     * State 2 shows the type-specific empty view and 3 the error view with retry; the others (first
     * load, pages loaded) show the list. The value is stored so onViewCreated can restore it.
     */
    private void applyState(int state) {
        if(state == 2){
            showEmptyState();
        } else if (state == 3) {
            // Retry forces a refresh with true and notifies the content listener, as the other
            // load paths do.
            setRetryListener(new DebouncedClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    loader.refresh(true);
                    dispatchLoadContent();
                }
            });
        } else {
            showContent();
        }
        // Stored after the view is switched, so onViewCreated can restore it later.
        this.state = state;
    }
}
