/*
 * Comment list screen built on CommentBaseFragment. A CommentPanel presenter owns the items and
 * the list state; CommentListAdapter renders them, and presenterListener maps presenter states to
 * loading, empty, closed, error or content views while showing or hiding the inline input bar.
 * Scrolling to the end asks the presenter for more, and scroll requests from the context's report
 * helper become delayed smooth highlight scrolls, held back while the input window is shown.
 * refreshComments swaps in a new context and presenter, and tracking events report how many
 * primary comments were newly seen.
 */
package app.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.baseui.widget.OverScrollRecyclerView;
import com.bilibili.bbq.comment.comments.CommentContext;
import com.bilibili.bbq.comment.comments.input.CommentInputBar;
import com.bilibili.bbq.comment.comments.input.CommentInputDialog;
import com.bilibili.bbq.comment.widget.HighlightScroller;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.image.ImagePauseOnScrollListener;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;

public class CommentFragment extends CommentBaseFragment implements PageStatsProvider {

  private CommentPanel presenter;
  private CommentListAdapter adapter;
  private LinearLayoutManager layoutManager;
  private HighlightScroller highlighter;
  private CommentInputBar inputBar;

  /**
   * Last state reported by the presenter; it starts at 1, the loading state, and is replayed to
   * the views in onLayoutReady.
   */
  private int currentState = 1;
  private boolean inputActive = false;
  /**
   * A queued scroll request; -1 means none is pending.
   */
  private int pendingScrollPosition = -1;
  private int pendingScrollOffset = 0;
  private CommentSizeListener sizeListener;
  /**
   * Highest "last visible position + 1" seen while scrolling; it only ever grows.
   */
  private int maxReadPosition = 0;

  private ImagePauseOnScrollListener recyclerScrollListener = new ImagePauseOnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      // Nothing is done when no rows are attached.
      if (layoutManager.getChildCount() > 0) {
        int readPos = layoutManager.findLastVisibleItemPosition() + 1;
        if (readPos > maxReadPosition) {
          maxReadPosition = readPos;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // Example: with 20 items, reaching position 19 (itemCount - 1) requests the next page with
        // the flag false; position 0 never triggers, so a one-item list does not load more by
        // scrolling.
        if (lastVisible > 0) {
          if (lastVisible >= layoutManager.getItemCount() - 1) {
            presenter.loadMore(false);
          }
        }
      }
    }
  };
  private OverScrollRecyclerView.OverScrollListener overScrollListener =
      new OverScrollRecyclerView.OverScrollListener() {
        @Override
        public void onOverScroll(OverScrollRecyclerView view, int direction) {
          if (direction > 0) {
            // A positive over-scroll direction asks the presenter to load more with the flag set
            // to true, but only in state 6.
            if (currentState == 6) {
              presenter.loadMore(true);
            }
          }
        }
      };

  /**
   * Receives a target adapter position and a mode code of 0, 1 or 2, which scheduleScroll later
   * hands to applyHighlight.
   */
  private ScrollListenerHub.OnScrollListener scrollDispatchListener =
      new ScrollListenerHub.OnScrollListener() {
        @Override
        public void onScrolled(int pos, int offset) {
          // while the input window is open the scroll is deferred until it hides
          if (inputActive) {
            pendingScrollPosition = pos;
            pendingScrollOffset = offset;
          } else {
            scheduleScroll(pos, offset);
          }
        }
      };

  private CommentInputDialog.InputWindowListener inputLayoutListener = new CommentInputDialog.InputWindowListener() {

    @Override public void onShow() {
      inputActive = true;
    }

    @Override
    public void onHide() {
      // Drops the margin added while typing and replays at most one queued scroll; while the
      // window was open, each new request overwrote the one before.
      inputActive = false;
      if (recyclerView != null) {
        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        layout.bottomMargin = 0;
        recyclerView.setLayoutParams(layout);
        if (pendingScrollPosition >= 0) {
          scheduleScroll(pendingScrollPosition, pendingScrollOffset);
          pendingScrollPosition = -1;
          pendingScrollOffset = 0;
        }
      }
    }

    @Override
    public void onLayout(int l, int t, int r, int b, int keybarBottom) {
      if (!inputActive || recyclerView == null) {
        return;
      }
      int[] location = new int[2];
      footerContainer.getLocationOnScreen(location);
      int recyclerBottomMargin = location[1] - keybarBottom;
      if (recyclerBottomMargin < 0) {
        recyclerBottomMargin = 0;
      }
      final ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
      // Returning early when the margin is unchanged avoids a new layout and a repeated scroll on
      // every layout pass.
      if (layout.bottomMargin == recyclerBottomMargin) {
        return;
      }
      layout.bottomMargin = recyclerBottomMargin;
      recyclerView.setLayoutParams(layout);
      if (location[1] + footerContainer.getMeasuredHeight() > b) {
        long targetCommentId = inputController.getTargetCommentId();
        // Only positive ids that the presenter can locate are scrolled to; posting defers the
        // scroll until after the layout change just requested.
        if (targetCommentId > 0) {
          int targetPosition = presenter.indexOfComment(targetCommentId);
          if (targetPosition >= 0) {
            recyclerView.post(() -> highlightAt(targetPosition));
          }
        }
      }
    }

    // Scrolls to the target with position mode -1 and the highlight effect turned off.
    private void highlightAt(int targetPosition) {
      highlighter.setTargetPosition(targetPosition);
      highlighter.setPosition(-1);
      highlighter.setHighlightEnabled(false);
      layoutManager.startSmoothScroll(highlighter);
    }
  };

  private CommentPanel.CommentListListener presenterListener = new CommentPanel
      .CommentListListener() {

    // The view is switched only when the state differs, but the new state is always recorded.
    // States 2, 4, 3 and 1 map to empty, closed, error and loading, and any other value shows the
    // content; the input bar is visible only for empty and content.
    @Override
    public void onStateChanged(int oldState, final int newState) {
      if (oldState != newState) {
        if (newState == 2) {
          showEmptyState();
          setInputBarVisible(true);
        } else if (newState == 4) {
          showClosedState();
          setInputBarVisible(false);
        } else if (newState == 3) {
          setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              presenter.load(true);
            }
          });
          setInputBarVisible(false);
        } else if (newState == 1) {
          showLoading();
          setInputBarVisible(false);
        } else {
          showContent();
          setInputBarVisible(true);
        }
      }
      currentState = newState;
    }

    @Override
    public void onCountChanged(int totalCount, boolean fromUser) {
      if (sizeListener != null) {
        sizeListener.onCommentSizeChanged(totalCount, fromUser);
      }
    }
  };

  public static CommentFragment newInstance(Bundle bundle) {
    CommentFragment fragment = new CommentFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created once per instance; the presenter needs the context that super.onCreate has just
    // built.
    if (presenter == null) {
      presenter = new CommentPanel(getCommentContext());
      presenter.setListener(presenterListener);
    }
  }

  @Override
  public void onLayoutReady(FrameLayout layoutRoot, RecyclerView view, FrameLayout footerLayout,
                               Bundle savedInstanceState) {
    super.onLayoutReady(layoutRoot, view, footerLayout, savedInstanceState);
    // The adapter survives view recreation, while a new layout manager and highlighter are bound
    // to each new recycler.
    if (adapter == null) {
      adapter = new CommentListAdapter();
      adapter.setPresenter(presenter);
    }
    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(recyclerScrollListener);
    if (recyclerView instanceof OverScrollRecyclerView) {
      ((OverScrollRecyclerView) recyclerView).setOverScrollListener(overScrollListener);
    }
    recyclerView.setAdapter(adapter);
    highlighter = new HighlightScroller(recyclerView);
    inputController.addKeyboardListener(inputLayoutListener);
    inputBar = getCommentContext().getInput().attachInlineBar(footerContainer);
    // A tap logs a click event and then requires login; after login the composer opens only if
    // commenting is enabled, otherwise a toast is shown.
    inputBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new TrackEvent.Builder()
            .setEventId("bbq.comment.general.input.click")
            .setType(EventType.EVENT_TYPE_CLICK)
            .withArgs(String.valueOf(getCommentContext().getOid())).build().send();
        getCommentContext().getViewBinder().checkLogin(new LoginGate.LoginCallback() {
          @Override public void onLoginSuccess() {
            if (getCommentContext().isEnabled()) {
              getCommentContext().getInput().showNewComment();
            } else {
              getCommentContext().getDataHelper().showToast("该视频无法评论");
            }
          }

          @Override public void onLoginCancel() {

          }
        });
      }
    });
    getCommentContext().getReportHelper().addListener(scrollDispatchListener);
    // Replays the last known state with old state 0, so a new view reflects a state the presenter
    // reached before the view existed.
    presenterListener.onStateChanged(0, currentState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    getCommentContext().getReportHelper().removeListener(scrollDispatchListener);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    presenter.registerListeners();
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    presenter.onPause();
    // Reports newly seen primary comments on pause only while visible to the user; consuming the
    // count resets the adapter's counter, so the next report starts from zero.
    if (getUserVisibleHint() && adapter != null) {
      new TrackEvent.Builder()
          .setEventId("bbq.comment.general.single-comment.show")
          .setType(EventType.EVENT_TYPE_SHOW)
          .withArgs(String.valueOf(getCommentContext().getOid()),
              String.valueOf(getCommentContext().getParentId()),
              String.valueOf(adapter.consumeNewCommentCount()))
          .build().send();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.onDestroy();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    final Fragment parent = this.getParentFragment();
    // A missing parent counts as visible. Changes are reported only while resumed with a visible
    // parent, and hiding sends the same single-comment event as onPause.
    boolean parentVisible = parent != null ? parent.getUserVisibleHint() : true;
    if (this.isResumed() && parentVisible) {
      if (isVisibleToUser) {
        Statistics.getInstance().onFragmentShow(this);
      } else {
        Statistics.getInstance().onFragmentHide(this);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof CommentListAdapter) {
          new TrackEvent.Builder()
              .setEventId("bbq.comment.general.single-comment.show")
              .setType(EventType.EVENT_TYPE_SHOW)
              .withArgs(String.valueOf(getCommentContext().getOid()),
                  String.valueOf(getCommentContext().getParentId()),
                  String.valueOf(((CommentListAdapter) adapter).consumeNewCommentCount()))
              .build().send();
        }
      }
    }
  }

  public static final class CommentFragmentRouteHandler implements RouteAction {

    @Override
    public Object act(RouteRequest request) {
      return createFragment(request);
    }

    /**
     * The route's extras become the fragment arguments, so they must satisfy
     * CommentContext.fromBundle in onCreate.
     */
    public Fragment createFragment(RouteRequest request) {
      Bundle bundle = request.extras;
      return CommentFragment.newInstance(bundle);
    }
  }

  /**
   * Acts only while resumed and bound to a CommentListAdapter. Unless force is true, the
   * presenter's canReply check on oid decides whether to switch. If the bundle yields a context,
   * the old presenter is paused and destroyed, and a new context and presenter are installed. The
   * adapter is then rebound, loading is shown, a fresh load starts, and the size listener hears a
   * count of 0.
   */
  public void refreshComments(Bundle arguments) {
    if (!isResumed()) {
      return;
    }
    RecyclerView.Adapter adapter = recyclerView.getAdapter();
    if (adapter instanceof CommentListAdapter) {
      if (presenter != null) {
        if (!arguments.getBoolean("force")) {
          long id = arguments.getLong("oid");
          if (!presenter.canReply(id)) {
            return;
          }
        }
        presenter.removeListener(presenterListener);
      }
      CommentContext context = CommentContext.fromBundle(arguments);
      if (context != null) {
        if (presenter != null) {
          presenter.onPause();
          presenter.onDestroy();
        }
        getCommentContext().getReportHelper().removeListener(scrollDispatchListener);
        initCommentContext(context, arguments);
        presenter = new CommentPanel(getCommentContext());
        presenter.setListener(presenterListener);
        // Registers on the new context's report helper; the old context's registration was
        // removed above.
        getCommentContext().getReportHelper().addListener(scrollDispatchListener);
        ((CommentListAdapter) adapter).setPresenter(presenter);
        showLoading();
        setInputBarVisible(false);
        presenter.registerListeners();
        presenter.load(false);
        // Brings the new presenter in line with the fragment's resumed lifecycle.
        if (isResumed()) {
          presenter.onResume();
        }
        if (sizeListener != null) {
          sizeListener.onCommentSizeChanged(0, false);
        }
        getCommentContext().getInput().reset();
      }
    }
  }

  private void setInputBarVisible(boolean visible) {
    if (inputBar != null) {
      inputBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Runs applyHighlight 100 ms later through the recycler's message queue; the second argument is
   * the mode code, not a pixel offset.
   */
  private void scheduleScroll(final int pos, final int computed) {
    recyclerView.postDelayed(() -> applyHighlight(computed, pos), 100);
  }

  /**
   * Mode 1 sets highlighter position -1, mode 2 sets 1 and mode 0 sets 0, while any other value
   * keeps the previous position; the smooth scroll to pos then runs with highlighting on.
   */
  private void applyHighlight(int computed, int pos) {
    if (computed == 1) {
      highlighter.setPosition(-1);
    } else if (computed == 2) {
      highlighter.setPosition(1);
    } else if (computed == 0) {
      highlighter.setPosition(0);
    }
    highlighter.setTargetPosition(pos);
    highlighter.setHighlightEnabled(true);
    layoutManager.startSmoothScroll(highlighter);
  }

  public void setSizeListener(CommentSizeListener sizeListener) {
    this.sizeListener = sizeListener;
  }

  public void addInputListener(CommentInputDialog.InputWindowListener listener) {
    // Ignored while no controller exists, that is before onCreate.
    if (inputController != null) {
      inputController.addKeyboardListener(listener);
    }
  }

  public void removeInputListener(CommentInputDialog.InputWindowListener listener) {
    if (inputController != null) {
      inputController.removeKeyboardListener(listener);
    }
  }

  public interface CommentSizeListener {
    void onCommentSizeChanged(int total, boolean fromUser);
  }

  /**
   * The tracking args are the context's oid and player position, as strings.
   */
  @Override
  public String[] getArgs() {
    CommentContext context = getCommentContext();
    return new String[]{String.valueOf(context.getOid()),
        String.valueOf(context.getPlayerPos())};
  }

  @Override
  public String getEventId() {
    return "bbq.comment.all.0.pv";
  }

  @Override
  public String getPageName() {
    return "comment";
  }

  @Override
  public boolean isTrack() {
    return true;
  }

}
