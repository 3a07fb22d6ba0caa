/*
 * Hosts a RecommendFragment that is added into this layout at construction and hidden right after.
 * As a slide listener it becomes visible on show and marks itself expanded, forwarding the event,
 * when a drag starts. On hide it clears the flag, forwards onHide to the fragment and hides again.
 */
package com.bilibili.bbq.main.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import common.RecommendFragment;
import common.SlideControlListener;

import com.bilibili.bbq.jplayer.widget.SlideLayout;

public class RecommendTopLayout extends FrameLayout implements SlideLayout.OnSlideListener {
  /**
   * Tag for the fragment transaction, made of the class name with its hash code appended.
   */
  public static final String TAG = "RecommendTopLayout" + "RecommendTopLayout".hashCode();

  private SlideControlListener slideListener;
  private RecommendFragment recommendFragment;
  private FragmentManager fragmentManager;

  private boolean expanded;

  public RecommendTopLayout(@NonNull Context context) {
    this(context, null);
  }

  public RecommendTopLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecommendTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (context instanceof FragmentActivity) {
      fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
    }
    setupFragment();
  }

  private void setupFragment() {
    recommendFragment = RecommendFragment.newInstance();
    // Replaces any fragment in the container whose id is this view's id, and tags it with TAG.
    fragmentManager.beginTransaction().replace(getId(), recommendFragment, TAG).commit();
    // Posted, so the view hides only after construction has finished.
    post(() -> setVisibility(GONE));
  }

  public boolean hasContentFragment() {
    return false;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

  }

  public void setSlideControlListener(SlideControlListener listener) {
    slideListener = listener;
  }

  @Override
  public void onShow() {
    setVisibility(VISIBLE);
  }

  @Override
  public void onDragStart() {
    // Expanded means a drag has started and no hide has followed it.
    expanded = true;
    if (recommendFragment != null) {
      recommendFragment.onDragStart();
    }
  }

  @Override
  public void onHide() {
    expanded = false;
    if (recommendFragment != null) {
      recommendFragment.onHide();
    }
    setVisibility(GONE);
  }

  public boolean isExpanded() {
    return expanded;
  }
}
