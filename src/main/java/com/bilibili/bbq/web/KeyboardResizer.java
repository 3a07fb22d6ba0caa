/*
 * Resizes the activity's own root content view while the soft keyboard is up, driven by a global
 * layout listener on that view. On each layout where the window's visible height has changed, a
 * hidden part larger than a quarter of the root view height counts as an open keyboard. In that
 * case the view's height is set to the visible height, plus the status bar height on KitKat and
 * later; otherwise the height measured at the first layout is restored. setEnabled pauses this
 * without removing the listener.
 */
package com.bilibili.bbq.web;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 键盘弹起时调整内容区域高度
 */
public class KeyboardResizer {
    /**
     * Height of the content view at the first layout seen while enabled; it is restored when the
     * keyboard closes.
     */
    private int fullHeight;
    private Activity activity;
    private View contentView;
    /**
     * 是否第一次onLayout
     */
    private boolean firstLayout = true;
    /**
     * 可见性改变之前的检查值
     */
    private int lastVisibleHeight;

    private FrameLayout.LayoutParams contentParams;

    private int statusBarHeight;

    private boolean enabled = true;

    public static KeyboardResizer attach(Activity activity) {
        return new KeyboardResizer(activity);
    }

    private KeyboardResizer(Activity activity) {
        try {
            // A missing status_bar_height resource makes getDimensionPixelSize throw; the catch
            // below prints it, and the resizer is returned without a listener.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            this.activity = activity;
            FrameLayout content = activity.findViewById(android.R.id.content);
            // The first child of android.R.id.content is the root of the activity's own layout.
            contentView = content.getChildAt(0);
            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (!enabled) return;
                    try {
                        if (firstLayout) {
                            // 以最大的高度作为最初的高度
                            fullHeight = contentView.getHeight();
                            firstLayout = false;
                        }
                        adjustLayout();
                    } catch (Exception e) {
                        // Any failure while adjusting removes the listener, so resizing stops for
                        // good after one error.
                        if (contentView != null) {
                            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            };
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            // Cast to FrameLayout.LayoutParams because the parent, android.R.id.content, is a
            // FrameLayout.
            contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调整内容区域高度，留出键盘的空间
     */
    private void adjustLayout() {
        // 布局改变前的高度和改变后的高度
        int currentVisibleHeight = getVisibleHeight();
        // 视图可见高度发生改变，才处理
        if (currentVisibleHeight != lastVisibleHeight) {
            // lastVisibleHeight starts at 0, so the first layout always gets here, and rootHeight
            // - (rootHeight - visible) equals visible. Example: root 2000 px, visible 1100 px: 900
            // hidden exceeds 500, so the height becomes 1100, plus the status bar height on KitKat
            // and later. With visible 1950 px only 50 is hidden, so fullHeight is restored.
            int rootHeight = contentView.getRootView().getHeight();
            // 弹起键盘
            if (rootHeight - currentVisibleHeight > rootHeight / 4) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentParams.height = rootHeight - (rootHeight - currentVisibleHeight) + statusBarHeight;
                } else {
                    contentParams.height = rootHeight - (rootHeight - currentVisibleHeight);
                }
            } else {
                // 隐藏键盘，恢复初始高度
                contentParams.height = fullHeight;
            }
            // 请求重新布局
            contentView.requestLayout();

            // 保存currentVisibleHeight改变后的高度
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    /**
     * 计算视图可视高度
     *
     * @return 当前视图可视高度
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Height of the window area not covered by system windows such as the keyboard.
        return rect.bottom - rect.top;
    }

    public void setEnabled(boolean enabled) {
        // Takes effect at the next layout; layouts skipped while disabled leave lastVisibleHeight
        // unchanged.
        this.enabled = enabled;
    }
}
