/*
 * Frame that shows one of its content, loading, empty or error views and hides the rest. Each
 * state view is inflated on first request, cached, added at child index 0, and its id is recorded
 * in stateViewIds. Later requests reuse the cached view and switch visibility by id. The content
 * view comes from the contentView attribute in onFinishInflate, or from showContent. Detaching
 * drops the state views and the retry listener, so the next show call inflates fresh ones.
 */
package com.bilibili.bbq.baseui.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import java.util.ArrayList;

public class StateLayout extends FrameLayout {
  /**
   * 视图状态
   * 0:内容，1:加载中，2:空，3:错误
   */
  private static final int VIEW_STATUS_CONTENT = 0;
  private static final int VIEW_STATUS_LOADING = 1;
  private static final int VIEW_STATUS_EMPTY = 2;
  private static final int VIEW_STATUS_ERROR = 3;

  /**
   * A single shared params object is used for every default add.
   */
  private static final LayoutParams matchParentParams =
      new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

  private View contentView;
  private View emptyView;
  private View errorView;
  private View loadingView;
  private View noNetworkView;

  /**
   * Holds the ids that hideStateViews hides. Views without an id all share View.NO_ID, so each
   * state layout needs its own id for switching to work.
   */
  private final ArrayList<Integer> stateViewIds = new ArrayList<>();

  private final LayoutInflater layoutInflater;
  private int viewStatus;
  private int emptyViewResId;
  private int errorViewResId;
  private int loadingViewResId;
  private int noNetworkViewResId;
  private int contentViewResId;
  private OnClickListener retryClickListener;

  public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    layoutInflater = LayoutInflater.from(getContext());
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.StateLayout, defStyleAttr, 0);
    // Missing attributes fall back to the bundled state layouts; the content value -1 means no
    // content layout.
    emptyViewResId = a.getResourceId(R.styleable.StateLayout_emptyView, R.layout.bbq_state_empty_view);
    errorViewResId = a.getResourceId(R.styleable.StateLayout_errorView, R.layout.bbq_state_error_view);
    loadingViewResId = a.getResourceId(R.styleable.StateLayout_loadingView, R.layout.bbq_state_loading_view);
    noNetworkViewResId = a.getResourceId(R.styleable.StateLayout_noNetworkView, R.layout.bbq_state_no_network_view);
    contentViewResId = a.getResourceId(R.styleable.StateLayout_contentView, -1);
    a.recycle();
  }

  public StateLayout(Context context) {
    this(context, null);
  }

  public StateLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    initContent();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The content view and any XML children stay; only the state views are removed and nulled.
    removeViews(emptyView, loadingView, errorView, noNetworkView);
    emptyView = loadingView = errorView = noNetworkView = null;
    stateViewIds.clear();
    // Because the listener is nulled here, a reattached layout needs setOnRetryClickListener again
    // before it shows empty or error.
    if (retryClickListener != null) {
      retryClickListener = null;
    }
  }

  public int getViewStatus() {
    return viewStatus;
  }

  public void setOnRetryClickListener(OnClickListener retryClickListener) {
    this.retryClickListener = retryClickListener;
  }

  public final void showEmpty() {
    showEmpty(emptyViewResId, matchParentParams);
  }

  public final void showEmpty(int id, ViewGroup.LayoutParams params) {
    // Once an empty view is cached, id is ignored and the cached view is reused.
    showEmpty(emptyView == null ? inflateView(id) : emptyView, params);
  }

  public final void showEmpty(View contentView, ViewGroup.LayoutParams params) {
    checkNotNull(contentView, "Empty view is null.");
    checkNotNull(params, "Layout params is null.");

    viewStatus = VIEW_STATUS_EMPTY;

    // Only the first view passed is added; later calls ignore the view and params arguments and
    // only switch visibility. The retry listener is bound only here, so it must be set before the
    // first showEmpty.
    if (null == emptyView) {
      emptyView = contentView;
      View retryView = emptyView.findViewById(R.id.empty_retry_view);
      if (null != retryClickListener && retryView != null) {
        retryView.setOnClickListener(retryClickListener);
      }
      stateViewIds.add(emptyView.getId());
      addView(emptyView, 0, params);
    }

    setVisibleChild(emptyView.getId());
  }

  public final void showError() {
    showError(errorViewResId, matchParentParams);
  }

  public final void showError(int id, ViewGroup.LayoutParams params) {
    showError(errorView == null ? inflateView(id) : errorView, params);
  }

  public final void showError(View contentView, ViewGroup.LayoutParams params) {
    checkNotNull(contentView, "Error view is null.");
    checkNotNull(params, "Layout params is null.");

    viewStatus = VIEW_STATUS_ERROR;

    if (null == errorView) {
      errorView = contentView;
      View retryView = errorView.findViewById(R.id.error_retry_view);
      if (null != retryClickListener && retryView != null) {
        retryView.setOnClickListener(retryClickListener);
      }
      stateViewIds.add(errorView.getId());
      addView(errorView, 0, params);
    }

    setVisibleChild(errorView.getId());
  }

  public final void showLoading() {
    showLoading(loadingViewResId, matchParentParams);
  }

  public final void showLoading(int id, ViewGroup.LayoutParams params) {
    showLoading(loadingView == null ? inflateView(id) : loadingView, params);
  }

  public final void showLoading(View contentView, ViewGroup.LayoutParams params) {
    checkNotNull(contentView, "Loading view is null.");
    checkNotNull(params, "Layout params is null.");

    viewStatus = VIEW_STATUS_LOADING;

    if (null == loadingView) {
      loadingView = contentView;
      stateViewIds.add(loadingView.getId());
      addView(loadingView, 0, params);
    }

    setVisibleChild(loadingView.getId());
  }

  public final void initContent() {
    viewStatus = VIEW_STATUS_CONTENT;

    if (null == contentView) {
      if (contentViewResId != -1) {
        contentView = inflateView(contentViewResId);
        addView(contentView, 0, matchParentParams);
      }
    }

    // Unlike setVisibleChild, this leaves every child that is not a state view visible, including
    // XML children.
    hideStateViews();
  }

  public final void showContent(int id) {
    // Always inflates a new view, which replaces any earlier content view.
    showContent(inflateView(id), matchParentParams);
  }

  public final void showContent(View contentView, ViewGroup.LayoutParams params) {
    checkNotNull(contentView, "Content view is null.");
    checkNotNull(params, "Layout params is null.");

    viewStatus = VIEW_STATUS_CONTENT;

    // The old content view is removed first, so only one view set through this method is a child
    // at a time.
    removeViews(this.contentView);

    this.contentView = contentView;
    addView(this.contentView, 0, params);

    // Also hides XML children that initContent would leave visible.
    setVisibleChild(this.contentView.getId());
  }

  public void setmEmptyViewResId(int mEmptyViewResId) {
    this.emptyViewResId = mEmptyViewResId;
  }

  public void setErrorViewResId(int errorViewResId) {
    this.errorViewResId = errorViewResId;
  }

  public void setLoadingViewResId(int loadingViewResId) {
    this.loadingViewResId = loadingViewResId;
  }

  public void setNoNetworkViewResId(int mNoNetworkViewResId) {
    this.noNetworkViewResId = mNoNetworkViewResId;
  }

  public void setContentViewResId(int contentViewResId) {
    this.contentViewResId = contentViewResId;
  }

  private View inflateView(int id) {
    // With a null root, the layout's own root params are dropped, so the params given to addView
    // decide its size.
    return layoutInflater.inflate(id, null);
  }

  private void setVisibleChild(int id) {
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      // Example: with content id A and empty id B, passing B shows B and hides A and every other
      // child.
      child.setVisibility((child.getId() == id) ? VISIBLE : GONE);
    }
  }

  private void hideStateViews() {
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      child.setVisibility(stateViewIds.contains(child.getId()) ? GONE : VISIBLE);
    }
  }

  private void checkNotNull(Object reference, String message) {
    if (null == reference) {
      throw new NullPointerException(message);
    }
  }

  private void removeViews(View... v) {
    // This guards against a null varargs array, and the catch prints any removal failure instead
    // of throwing.
    if (v == null) {
      return;
    }
    try {
      for (View view : v) {
        if (view != null) {
          removeView(view);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
