/*
 * Hosts a BottomPanelFragment in a container sized to 80% of the screen height, showing data for
 * the current page bean. As a slide listener it is driven through onShow and onHide. Showing
 * registers with EventCenter and refreshes the panel with the bean's ids, duration, target tab and
 * whether the video changed. Hiding resets the tab and unregisters. As a nested-scrolling parent
 * it accepts vertical scrolls; when the panel is visible and a RecyclerView child leaves a strong
 * pull unconsumed, it asks the SlideControlListener to slide up.
 */
package com.bilibili.bbq.main.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.common.ErrorLogger;
import common.EventCenter;
import common.ParamUtils;
import common.SlideControlListener;

import com.bilibili.bbq.helper.ScreenUtils;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.widget.SlideLayout;
import com.bilibili.bbq.widget.bottompanel.BottomPanelFragment;
import com.bilibili.qing.R;

public class RecommendBottomLayout extends FrameLayout implements NestedScrollingParent2, SlideLayout.OnSlideListener {

  private BottomPanelFragment bottomPanel;
  private SlideControlListener slideListener;

  private BBQPageBean pageBean;

  private boolean panelVisible = false;
  /**
   * Tab passed to the panel on the next refresh; reset to 0 on every hide.
   */
  private int targetTab = 0;
  /**
   * True while the bound bean's video differs from the one that was bound before it, until the
   * next refresh.
   */
  private boolean videoChanged = false;

  public RecommendBottomLayout(@NonNull Context context) {
    this(context, null);
  }

  public RecommendBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecommendBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    adjustHeight();
    addPanel(context);
  }

  private void adjustHeight() {
    // Posted because layout params exist only once the view has a parent; on a 2000 px screen the
    // height becomes 1600.
    post(new Runnable() {
      @Override
      public void run() {
        ViewGroup.LayoutParams lp = RecommendBottomLayout.this.getLayoutParams();
        if (lp != null) {
          lp.height = (int) (ScreenUtils.getScreenHeight() * 0.8);
        }
      }
    });
  }

  private void addPanel(Context context) {
    FrameLayout container = new FrameLayout(context);
    ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
    lp.height = LayoutParams.MATCH_PARENT;
    lp.width = LayoutParams.MATCH_PARENT;
    container.setLayoutParams(lp);
    // The id lets the fragment transaction target this container.
    container.setId(R.id.recommend_bottom_content);
    addView(container);

    // Without a FragmentActivity no panel is created and bottomPanel stays null, which every later
    // use checks.
    if (context instanceof FragmentActivity) {
      long aid = 0;
      long uploader = 0;
      // Any failure while reading the nested ids is logged and leaves both at 0.
      try {
        aid = pageBean.originParam.mSvid;
        uploader = pageBean.originParam.userInfo.mid;
      } catch (Exception e) {
        ErrorLogger.log(e);
      }
      int[] tabs = {1, 2};
      bottomPanel = BottomPanelFragment.newInstance(aid, uploader, targetTab, tabs);
      FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager()
          .beginTransaction();
      ft.setPrimaryNavigationFragment(bottomPanel);
      ft.replace(R.id.recommend_bottom_content, bottomPanel);
      ft.commit();
    }
  }

  public void setSlideControlListener(SlideControlListener listener) {
    slideListener = listener;
  }

  public void bindPageBean(BBQPageBean pageBean) {
    if (pageBean == null) {
      return;
    }
    // A change is flagged only when a previous bean exists and its video key differs, so the first
    // bind never flags one.
    if (this.pageBean != null && ParamUtils.getKey(pageBean.videoParam) != ParamUtils.getKey(this.pageBean.videoParam)) {
      videoChanged = true;
    } else {
      videoChanged = false;
    }
    this.pageBean = pageBean;
  }

  public void setTargetTab(int tab) {
    targetTab = tab;
    // Setting a tab also shows the panel and refreshes it.
    onShow();
  }

  @Override
  public void onShow() {
    panelVisible = true;
    EventCenter.get().register(this);
    if (bottomPanel != null) {
      long aid = 0;
      long uploader = 0;
      long duration = 0;
      try {
        aid = pageBean.originParam.mSvid;
        uploader = pageBean.originParam.userInfo.mid;
        duration = pageBean.videoParam.videoInfo.duration;
      } catch (Exception e) {
        ErrorLogger.log(e);
      }
      bottomPanel.refresh(aid, uploader, duration, targetTab, videoChanged);
      // Cleared after one refresh, so later shows of the same video pass false.
      videoChanged = false;
      bottomPanel.setUserVisibleHint(true);
    }

  }

  @Override
  public void onHide() {
    panelVisible = false;
    // The next show falls back to tab 0 unless setTargetTab runs first.
    targetTab = 0;
    if (bottomPanel != null) {
      bottomPanel.setUserVisibleHint(false);
    }
    EventCenter.get().unregister(this);
  }

  public boolean isPanelVisible() {
    return panelVisible;
  }

  public boolean canDismiss() {
    if (bottomPanel != null) {
      // With no panel, nothing blocks dismissal.
      return bottomPanel.isDismissible();
    }
    return true;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public void onDragStart() {
  }

  @Override
  public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
    // Accepting vertical scrolls is what makes onNestedScroll report what the child left
    // unconsumed.
    return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
  }

  @Override
  public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
    // The legacy overload refuses every scroll, so only the typed overloads take part.
    return false;
  }

  @Override
  public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {

  }

  @Override
  public void onNestedScrollAccepted(View child, View target, int axes) {
  }

  @Override
  public void onStopNestedScroll(@NonNull View target, int type) {

  }

  @Override
  public void onStopNestedScroll(View target) {
  }

  @Override
  public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    // Type 0 is touch scrolling, not fling. A slide is requested only when the child consumed
    // nothing and more than 40 px of negative dy was left over: -55 triggers it, -30 does not.
    if (type == 0 && dyConsumed == 0 && dyUnconsumed < -40) {
      if (slideListener != null && target instanceof RecyclerView) {
        if (isPanelVisible()) {
          slideListener.onSlideUp();
        }
      }
    }
  }

  @Override
  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
  }

  @Override
  public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
  }

  @Override
  public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
    return false;
  }

  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public int getNestedScrollAxes() {
    return 0;
  }

}
