/*
 * Shows a video's comments in a bottom sheet that takes three quarters of the screen height.
 * newInstance stores the story as a JSON string. When the activity is created, that string is
 * parsed, the title shows the comment count, and a routed comment fragment is added as a child.
 * The child's count updates rewrite the title and notify the title listener. Dismissing the sheet
 * tells the player callback to play, with type 32.
 */
package com.bilibili.bbq.feed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.common.CommentFragment;
import app.common.CommentRouter;
import app.common.DensityUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.qing.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FeedBottomSheetFragment extends BottomSheetDialogFragment {

    private TextView titleView;
    private View backIcon;
    private TitleChangedListener titleListener;
    /**
     * A title click pops the child back stack only while this is true; each comment count update
     * sets it back to false.
     */
    private boolean pendingRefresh;
    private PlayerCallback playerCallback;


    public interface TitleChangedListener {
        void onTitleChanged(String comment);
    }

    public interface PlayerCallback {
        void playerPlay(int type);
    }

    /**
     * The story string must be JSON for a VideoStory. It is parsed in onActivityCreated, and a
     * null or empty value leaves the sheet with no comment fragment.
     */
    public static FeedBottomSheetFragment newInstance(String story) {
        Bundle bundle = new Bundle();
        bundle.putString("videoData", story);

        FeedBottomSheetFragment commentFragment = new FeedBottomSheetFragment();
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bbq_fragment_feed_bottom, container, false);
        titleView = view.findViewById(R.id.bottom_title);
        backIcon = view.findViewById(R.id.bottom_back_icon);
        titleView.setOnClickListener(this::onTitleClick);
        backIcon.setOnClickListener(this::onBackClicked);
        return view;
    }

    private void onTitleClick(View view) {
        if (pendingRefresh) {
            getChildFragmentManager().popBackStack();
        }
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sheet height and peek height both use 0.75 of the screen height, so a 2000 px screen
        // gives 1500 px for each and the sheet opens fully expanded.
        final int screenHeight = DensityUtils.getScreenHeight(getContext());
        Dialog dialog = getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackgroundColor(0);
            bottomSheet.getLayoutParams().height = (int) (0.75 * screenHeight);
        }

        if (getView() != null) {
            // Posting defers the work until the view is attached. Only then is its parent the
            // sheet container whose CoordinatorLayout params carry the BottomSheetBehavior; the
            // cast expects those params.
            getView().post(() -> {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) getView().getParent()).getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();
                if (behavior != null) {
                    behavior.setPeekHeight((int) (0.75 * screenHeight));
                    ((View) getView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing or empty arguments, or a parse that yields null, return early: the title keeps
        // its layout text and no comment fragment is added.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("videoData"))) {
            VideoStory videoStory = JSON.parseObject(getArguments().getString("videoData"), VideoStory.class);
            if (videoStory == null) {
                return;
            }
            titleView.setText(String.format(getString(R.string.comment_count), videoStory.mCommentCount));
            long oid = videoStory.mSvid;
            // A story without user info passes 0 as the upper id.
            long upperId = videoStory.userInfo != null ? videoStory.userInfo.mid : 0L;
            Bundle bundle = new CommentRouter.Builder()
                    .setOid(oid)
                    .setType(1)
                    .setFrom("1")
                    .setUpperId(upperId)
                    .setQueryId(videoStory.queryId)
                    .build();
            CommentFragment commentFragment = (CommentFragment) CommentRouter.navigate(getContext(), bundle);
            // The size listener is set on every resume of the comment fragment, rather than once
            // when the fragment is created. An exception while setting it is printed and ignored.
            commentFragment.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume() {
                    try {
                        commentFragment.setSizeListener(
                                (count, root) -> updateCount(commentFragment, count, root)
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void updateCount(CommentFragment comment, int count, boolean top) {
                    // Updates that arrive after the comment fragment has lost its context are
                    // ignored, so the title is not touched once that fragment is detached.
                    if (comment.getContext() == null) {
                        return;
                    }
                    pendingRefresh = false;
                    titleView.setText(String.format(getString(R.string.comment_count), count));
                    // This call has no null check, so setTitleListener must be called before the
                    // first count update arrives.
                    titleListener.onTitleChanged(String.valueOf(count));
                }
            });
            // The comment fragment goes into the bottom_content container as a child of this
            // fragment. Its lifecycle, and so the observer above, follows this sheet.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.bottom_content, commentFragment)
                    .commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (playerCallback != null) {
            // The callback is optional. When it is set, every dismissal calls it with type 32,
            // however the sheet was closed.
            playerCallback.playerPlay(32);
        }
    }

    public void setTitleListener(TitleChangedListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }
}
