/*
 * Base screen that applies theme tweaks and tracks its lifecycle. On API 21 and later onCreate
 * tints the task entry with the theme's colorPrimary; onPostCreate and getResources both consult
 * ThemePreferences, so with the light theme resources are swapped through ColorUtils and a
 * translucent shade view is laid over the whole window. Permission results go first to
 * PermissionUtils2 and reach the framework only when no pending request matched. Back presses pop
 * the fragment back stack before finishing the activity.
 */
package app.common;

import android.app.ActivityManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public abstract class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    static {
        // Runs once when the class loads, before any instance inflates vector drawables from
        // resources.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private boolean stopped;
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TaskDescription constructor and setTaskDescription need API 21; only the color is
        // set, label and icon are passed as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ColorUtils.getAttrColor(this, R.attr.colorPrimary);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, null, color);
            setTaskDescription(taskDesc);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils2 returns true when the request code matched one of its pending tasks;
        // only other codes reach the framework handler.
        if (!PermissionUtils2.onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the decor view already exists when the shade is added.
        if (ThemePreferences.isLightTheme(getApplicationContext())) {
            addShadeOverlay();
        }
    }

    // 在 DecorView 最上层加一层半透明遮罩，已存在时不重复添加
    public void addShadeOverlay() {
        View root = getWindow().getDecorView();
        if (!(root instanceof ViewGroup)) {
            return;
        }

        // The tag lookup keeps repeated calls from stacking more than one shade.
        FrameLayout shade = (FrameLayout) root.findViewWithTag("shade_tag");
        if (shade == null) {
            // Added as the last child, with MATCH_PARENT in both directions.
            shade = new FrameLayout(this);
            shade.setTag("shade_tag");
            shade.setBackgroundResource(R.color.black_alpha10);
            ((ViewGroup) root).addView(shade, ((ViewGroup) root).getChildCount(),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * True from onStop until the next onStart; false before the first onStop because the field
     * defaults to false.
     */
    public boolean isStopped() {
        return stopped;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public Resources getResources() {
        // Called for every resource lookup, so the theme preference is read each time and a change
        // takes effect on the next lookup.
        return ColorUtils.getThemedResources(super.getResources(), ThemePreferences.isLightTheme(getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
        boolean popped = false;

        try {
            // An IllegalStateException here is swallowed and treated as nothing popped. The finish
            // runs only when nothing was popped.
            popped = getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
        }

        if (!popped) {
            supportFinishAfterTransition();
        }
    }

    /**
     * Same pop as onBackPressed without the finish; the result tells the caller whether a fragment
     * was removed.
     */
    public boolean tryPopFragment() {
        boolean popped = false;

        try {
            popped = getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
        }
        return popped;
    }
}
