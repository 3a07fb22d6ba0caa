/*
 * Colors the status bar by making it translucent and placing a plain colored View, tagged with a
 * fixed id and sized to the system status bar height, inside the window's decor view. The
 * activity's first content child is marked to fit system windows, so its content is padded below
 * the bar. Repeated calls reuse the tagged view and only change its color and visibility.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

public class StatusBarUtils {

    /**
     * 外部调用设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity.getWindow(), color);
    }

    /**
     * 外部调用设置状态栏颜色
     */
    public static void setStatusBarColor(Window window, int color) {
        // The translucent status flag needs KitKat or later, so older versions do nothing.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //将StatusBar设置为透明色，使其他样式生效
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On Lollipop and later the window also draws the system bar backgrounds; both
            // branches set the translucent flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //获取DecorView
        ViewGroup mContentView = (ViewGroup) window.getDecorView();
        //获取Activity根布局的第一个view
        ViewGroup rootViewLayout = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        View mChildView = rootViewLayout.getChildAt(0);

        // A content area with no child skips the fit step but still gets the colored view.
        if (null != mChildView) {
            ViewCompat.setFitsSystemWindows(mChildView, true);
        }
        // Goes through the three-argument overload, which appends the view after the decor view's
        // existing children rather than at index 0.
        addStatusBarView(mContentView, color, true);
    }

    private static void addStatusBarView(ViewGroup contentViewGroup, int color, boolean visibility,
                                         boolean isInsertTopLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The lookup by id finds a bar view from an earlier call, so the view is never created
            // twice.
            View statusBarView = contentViewGroup.findViewById(R.id.bili_status_bar_view);
            //如果已经为状态栏添加了颜色配置，那么就不需要再次添加
            if (statusBarView == null) {
                statusBarView = new View(contentViewGroup.getContext());
                // 设置一个特殊的id，用于表示唯一性，避免重复创建
                statusBarView.setId(R.id.bili_status_bar_view);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(contentViewGroup.getContext()));
                if (isInsertTopLayout) {
                // 向Activity的根布局中加入一个纯色的View，来填充状态栏
                    contentViewGroup.addView(statusBarView, 0, params);
                } else {
                    contentViewGroup.addView(statusBarView, params);
                }
            }
            statusBarView.setBackgroundColor(color);
            // Passing false hides the view with GONE, so it takes no space.
            statusBarView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private static void addStatusBarView(ViewGroup contentViewGroup, int color, boolean visibility) {
        addStatusBarView(contentViewGroup, color, visibility, false);
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context c) {
        int result = 0;
        int resourceId = c.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // A resource id of 0 means the framework dimension was not found, and the height stays 0.
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
