/*
 * Sets up an activity whose action bar is a Toolbar taken from the layout or inflated on demand,
 * and tints the status bar with the theme's colorPrimary after creation. onCreate reads the
 * theme's windowActionBar flag once; getSupportActionBar relies on that flag to decide whether to
 * build the toolbar lazily through initToolbar. setupHomeNavigation attaches a back handler that
 * subclasses can veto through shouldInterceptBack, and onDestroy drops that listener and the
 * toolbar reference.
 */
package com.bilibili.lib.ui;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.common.BaseActivity;
import app.common.ColorUtils;
import app.common.R;
import app.common.StatusBarUtils;

public abstract class BaseToolbarActivity extends BaseActivity {
    /**
     * Holds one attribute, so the flag is read at index 0 of the styled attributes.
     */
    private static final int[] THEME_ATTRS = new int[]{R.attr.windowActionBar};

    protected Toolbar toolbar;

    private boolean hasWindowActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TypedArray a = obtainStyledAttributes(THEME_ATTRS);
        // Defaults to false when the theme leaves the attribute unset, which lets
        // getSupportActionBar install the toolbar.
        hasWindowActionBar = a.getBoolean(0, false);
        if (hasWindowActionBar) {
            Log.e("BaseToolbarActivity", "The theme you applied seems will have a WindowDecorActionBar! " +
                    "set attribute 'windowActionBar' to false in your theme!" );
        }
        a.recycle();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Status bar tinting runs only on KitKat (API 19) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarColor();
        }
    }

    /**
     * Override by subclass to implement custom effect.
     */
    protected void setStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, ColorUtils.getThemeColor(this, R.attr.colorPrimary));
    }

    @Override
    public ActionBar getSupportActionBar() {
        // A window decor action bar, when present, is used as is and no toolbar is installed.
        if (!hasWindowActionBar) {
            initToolbar();
        }
        return super.getSupportActionBar();
    }

    protected void initToolbar() {
        // The null check makes repeated calls, such as one per getSupportActionBar call, install
        // the toolbar only once.
        if (toolbar == null) {
            View navBar = findViewById(R.id.nav_top_bar);
            // When the layout has no nav_top_bar, the top bar layout is inflated into the content
            // frame and then looked up by id there.
            if (navBar == null) {
                // Create one
                navBar = (Toolbar) getLayoutInflater()
                        .inflate(R.layout.bili_app_layout_navigation_top_bar, (ViewGroup) findViewById(android.R.id.content))
                        .findViewById(R.id.nav_top_bar);
            }

            toolbar = (Toolbar) navBar;
            toolbar.setContentInsetsAbsolute(0, 0);

            setSupportActionBar(toolbar);
        }
    }

    protected void setupHomeNavigation(){
        // Calling getSupportActionBar first also sets toolbar through initToolbar when the theme
        // has no window action bar, before the listener is attached.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldInterceptBack()) return;

                onBackPressed();
            }
        });
    }

    /** Subclasses return true to keep the activity when the toolbar's back arrow is clicked. */
    protected boolean shouldInterceptBack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
            toolbar = null;
        }

        super.onDestroy();
    }
}
