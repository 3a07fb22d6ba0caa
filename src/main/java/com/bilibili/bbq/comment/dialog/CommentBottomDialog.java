/*
 * Shows a video's comment list in a bottom sheet whose height switches between a half state (75%
 * of the usable height) and a full state. The list fragment is kept in a static field and reused
 * while the same video id is opened again; it gets new arguments instead of being rebuilt. Opening
 * another id, or the close route, destroys it. While that fragment is resumed, a lifecycle
 * observer connects keyboard events to animateSheetState, which animates between the two heights
 * and then snaps the sheet through layoutRunnable.
 */
package com.bilibili.bbq.comment.dialog;

import com.bilibili.qing.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.common.CommentFragment;
import app.common.CommentRouter;
import app.common.DensityUtils;
import app.common.DialogListener;
import app.common.DialogListenerRegistrar;

import com.bilibili.bbq.comment.comments.input.CommentInputDialog;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CommentBottomDialog extends BottomSheetDialogFragment implements DialogListenerRegistrar {
    /**
     * Id of the video whose list commentListFragment currently holds. It is static, so it outlives
     * each dialog.
     */
    private static long currentVideoId;
    private BottomSheetBehavior sheetBehavior;
    private TextView titleView;
    private DialogListener callback;
    /**
     * Static cache shared by every instance and by the close route, so the loaded list survives a
     * dismissed dialog.
     */
    private static CommentFragment commentListFragment;
    private Bundle commentArgs;
    /**
     * While this is true, a title tap pops the child back stack; updateTitle sets it back to
     * false.
     */
    private boolean hasPendingPop;
    private LifecycleObserver lifecycleObserver;

    /**
     * fullHeight is the usable height minus the status bar, and halfHeight is 75% of it. The
     * layout listener recomputes both when the content view's bottom changes.
     */
    private int fullHeight, halfHeight;
    /**
     * True when the sheet is at full height, or during a cascade, when it is headed there. Both
     * animateSheetState and layoutRunnable read it.
     */
    private boolean expanded = false;
    private boolean animating = false;
    private View sheetView;
    private View.OnLayoutChangeListener contentLayoutListener;

    public static CommentBottomDialog newInstance(Bundle bundle) {
        CommentBottomDialog instance = new CommentBottomDialog();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Calls the cached fragment's onDestroy directly and drops the static reference, so the next
     * dialog builds a new list through the router.
     */
    public static void destroyCommentFragment() {
        if (commentListFragment != null) {
            commentListFragment.onDestroy();
            commentListFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.bbq_comment_bottom_dialog, container, false);
        titleView = dialogView.findViewById(R.id.bottom_title);
        titleView.setOnClickListener(v -> onTitleClick(v));
        return dialogView;
    }

    private void onTitleClick(View view) {
        if (hasPendingPop) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        measureContent();

        // Fall back to screen height minus status bar when the content height is unknown
        if (fullHeight <= 0) {
            fullHeight = DensityUtils.getScreenHeight(getContext()) - DensityUtils.getStatusBarHeight(getContext());
        }

        // For example, a fullHeight of 2000 gives a halfHeight of 1500.
        halfHeight = (int) (fullHeight * 0.75F);

        if (getView() != null && (View) getView().getParent() != null) {
            ((View) getView().getParent()).setBackgroundColor(0);
        }

        // setSheetHeight runs first because it looks up sheetView, and applySheetPeekHeight does
        // nothing until sheetView exists.
        setSheetHeight(halfHeight);
        applySheetPeekHeight(halfHeight);
    }

    private void measureContent() {
        if (getContext() == null) {
            return;
        }
        // 计算content高度
        View contentWrapper = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // Before the content view is laid out its height is 0, which makes this negative and
        // triggers the screen-height fallback in onStart.
        fullHeight = contentWrapper.getHeight() - DensityUtils.getStatusBarHeight(getContext());
        // Adds a listener on every onStart, which onStop removes. It only recomputes both heights,
        // and they take effect on the next animation or layoutRunnable pass.
        contentLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom && getContext() != null) {
                    fullHeight = bottom - top - DensityUtils.getStatusBarHeight(getContext());
                    halfHeight = (int) (fullHeight * 0.75F);
                }
            }
        };
        contentWrapper.addOnLayoutChangeListener(contentLayoutListener);
    }

    @Override
    public void onStop() {
        if (contentLayoutListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
                    .removeOnLayoutChangeListener(contentLayoutListener);
        }
        contentLayoutListener = null;
        super.onStop();
    }

    /**
     * The BottomSheetBehavior is resolved lazily. Until it exists, the lookup and the peek update
     * are posted to the sheet view's queue; once it exists, the peek is set at once.
     */
    private void applySheetPeekHeight(int peekHeight) {
        if (sheetView != null && sheetBehavior == null) {
            sheetView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // BottomSheetBehavior.from throws when the view's layout params carry no
                        // such behavior. The failure is only printed, and the peek stays unset.
                        sheetBehavior = BottomSheetBehavior.from(sheetView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (sheetBehavior != null) {
                        sheetBehavior.setPeekHeight(peekHeight);
                    }
                }
            });
        }
        if (sheetBehavior != null) {
            sheetBehavior.setPeekHeight(peekHeight);
        }
    }

    /**
     * The container is found once by the Material design_bottom_sheet id and cached. Nothing
     * changes while the dialog or its layout params are absent.
     */
    private void setSheetHeight(int height) {
        if (sheetView == null) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                sheetView = dialog.findViewById(R.id.design_bottom_sheet);
            }
        }

        if (sheetView != null) {
            final ViewGroup.LayoutParams lp = sheetView.getLayoutParams();
            if (lp != null) {
                lp.height = height;
                sheetView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.0f); // 此处为透明，设置为0.5之类什么显示的是什么颜色？
        }
        return dialog;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the dialog stays empty: no title, list fragment or observer is set up.
        if (bundle == null) {
            return;
        }
        int commentData = bundle.getInt("commentData");
        long svid = bundle.getLong("svid");
        long mid = bundle.getLong("mid");
        long rootId = bundle.getLong("rootId");
        long rpid = bundle.getLong("rpid");
        String queryId = bundle.getString("query_id");
        titleView.setText(CountFormatter.formatCount(commentData) + "条评论");
        // Router arguments for the list. svid becomes the oid, mid the upper id, and rootId and
        // rpid the comment id and anchor.
        commentArgs = new CommentRouter.Builder()
                .setOid(svid)
                .setType(1)
                .setFrom("1")
                .setUpperId(mid)
                .setQueryId(queryId)
                .setCommentId(rootId)
                .setAnchor(rpid)
                .build();

        // The cached comment list belongs to one video; drop it when another video is opened
        if (currentVideoId != svid) {
            destroyCommentFragment();
        }
        currentVideoId = svid;

        if (commentListFragment == null) {
            // A fresh list is created through the router from commentArgs, so no refresh is posted
            // for it.
            commentListFragment = (CommentFragment) CommentRouter.navigate(getContext(), commentArgs);
        } else if (titleView != null) {
            // A reused list gets the new arguments later, when the runnable posted to the title
            // view runs, not during this callback.
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    if (commentListFragment != null && commentArgs != null) {
                        commentListFragment.refreshComments(commentArgs);
                    }
                }
            });
        }
        // Each dialog adds its own observer. onDestroy removes it, because the static fragment
        // outlives the dialog.
        lifecycleObserver = createLifecycleObserver();
        commentListFragment.getLifecycle().addObserver(lifecycleObserver);

        getChildFragmentManager().beginTransaction().add(R.id.bottom_content, commentListFragment).commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dismiss is reported to the registered listener and the list is marked not visible to
        // the user, but the fragment itself stays cached.
        if (callback != null) {
            callback.onDialogDismissed(dialog);
        }
        if (commentListFragment != null) {
            commentListFragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this dialog's observer from the cached fragment, so later resumes of that
        // fragment no longer reach this dialog's views and listeners.
        if (lifecycleObserver != null && commentListFragment != null) {
            commentListFragment.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleObserver = null;
        }
    }

    @Override
    public void setDialogListener(DialogListener callback) {
        this.callback = callback;
    }

    private LifecycleObserver createLifecycleObserver() {
        return new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void onResume() {
                // While resumed, the list reports size changes to updateTitle, is marked visible
                // and feeds keyboard events to keyboardListener. An exception is printed and skips
                // the rest of this setup.
                try {
                    commentListFragment.setSizeListener((count, visible) -> updateTitle(count, visible));
                    commentListFragment.setUserVisibleHint(true);
                    commentListFragment.addInputListener(keyboardListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            private void updateTitle(int count, boolean visible) {
                // A list fragment without a context is detached, so the title is left unchanged.
                if (commentListFragment != null && commentListFragment.getContext() == null) {
                    return;
                }
                hasPendingPop = false;
                String countText = "" + CountFormatter.formatCount(count) + "条评论";
                titleView.setText(countText);
                if (callback != null) {
                    callback.onDialogItemClick(countText, count);
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void onPause() {
                if (commentListFragment != null) {
                    commentListFragment.removeInputListener(keyboardListener);
                }
            }
        };
    }

    CommentInputDialog.InputWindowListener keyboardListener = new CommentInputDialog.InputWindowListener() {
        @Override
        public void onLayout(int left, int top, int right, int bottom, int windowHeight) {
            // The sheet goes to half height when the reported bottom is above 75% of fullHeight,
            // and to full height otherwise. With fullHeight 2000 the threshold is 1500, so a
            // bottom of 1800 collapses an expanded sheet and 1200 expands a half one.
            boolean shouldShowFull = bottom > fullHeight * 0.75d;
            if (expanded && shouldShowFull) {
                animateSheetState(false, false);
            } else if (!expanded && !shouldShowFull) {
                animateSheetState(true, false);
            }
        }

        @Override
        public void onShow() {
            // Show and hide events cascade: expanded flips at once, and a snap to the final height
            // is queued 250 ms later.
            animateSheetState(true, true);
        }

        @Override
        public void onHide() {
            animateSheetState(false, true);
        }
    };

    private void animateSheetState(boolean show, boolean cascade) {
        // Nothing to do when the sheet view is unknown or the sheet is already in the requested
        // state.
        if (sheetView == null || expanded == show) return;

        // A cascade records the target right away and restarts the 250 ms snap, so the snap still
        // lands even when an animation is running and this call returns below.
        if (cascade) {
            expanded = show;
            sheetView.removeCallbacks(layoutRunnable);
            sheetView.postDelayed(layoutRunnable, 250L);
        }

        if (animating) {
            return;
        }

        // Expanding runs from halfHeight to fullHeight and collapsing runs the reverse, using the
        // heights as they are at this moment.
        int from = halfHeight, to = fullHeight;
        if (!show) {
            int temp = from;
            from = to;
            to = temp;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int curHeight = (Integer) animation.getAnimatedValue();
                setSheetHeight(curHeight);
                applySheetPeekHeight(curHeight);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Non-cascade calls commit their target only here. Until then, repeated onLayout
                // events call in again and are stopped by the animating check.
                if (!cascade) {
                    expanded = show;
                }
                animating = false;

                sheetView.removeCallbacks(layoutRunnable);
                sheetView.post(layoutRunnable);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
        });
        animator.start();
    }

    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing animating here lets a cascade's delayed snap unblock animations even when
            // no animation end has run.
            if (sheetView == null) return;
            animating = false;
            final int height = expanded ? fullHeight : halfHeight;
            setSheetHeight(height);
            applySheetPeekHeight(height);
        }
    };

    /**
     * Route action that builds a new dialog from the request extras and returns it without showing
     * it.
     */
    public final static class OpenCommentFragmentHandler implements RouteAction {
        @Override
        public Object act(RouteRequest request) {
            return open(request);
        }

        public Fragment open(RouteRequest request) {
            return CommentBottomDialog.newInstance(request.extras);
        }
    }

    /**
     * Route action that drops the cached list fragment and returns null.
     */
    public final static class CloseCommentDialogHandler implements RouteAction {

        @Override
        public Object act(RouteRequest request) {
            return close(request);
        }

        public Void close(RouteRequest request) {
            CommentBottomDialog.destroyCommentFragment();
            return null;
        }
    }
}
