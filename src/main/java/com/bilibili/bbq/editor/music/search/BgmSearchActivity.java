/*
 * Runs a search screen for background music that hosts a search fragment started with an empty
 * query. onCreate sets the layout and makes the status bar translucent on API 19 and up. On API 26
 * and up it then waits for the container to attach to its window, restores a light status bar
 * there and pushes the content 20dp down from the top. The fragment is released in onDestroy
 * before the activity is torn down.
 */
package com.bilibili.bbq.editor.music.search;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import app.common.BgmSearchFragment;
import app.common.StatusBarUtils;
import app.common.WindowUtils;

import app.common.DensityUtils;

public class BgmSearchActivity extends AppCompatActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, BgmSearchActivity.class);
    }

    private BgmSearchFragment searchFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_editor_activity_bgm_search);
        setStatusBarTranslucent();
        applyWindowPadding();
        searchFragment = BgmSearchFragment.newInstance("");
        getSupportFragmentManager().beginTransaction().replace(R.id.bgm_search_container, searchFragment).commit();
    }


    private void applyWindowPadding() {
        if (Build.VERSION.SDK_INT >= 26) {
            final View container = this.findViewById(R.id.bgm_search_container);
            // On the first window attach, this listener applies the status-bar style and the top
            // padding, then removes itself so later attaches do not repeat the work.
            container.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @SuppressLint("NewApi")
                @Override
                public void onWindowAttached() {
                    if (WindowUtils.isLightStatusBar(getWindow())) {
                        WindowUtils.setLightStatusBar(getWindow());
                    }
                    // The 20dp value is converted to pixels for the screen density; at density 3,
                    // for example, it becomes 60px.
                    container.setPadding(0, DensityUtils.dp2px(BgmSearchActivity.this, 20F), 0, 0);
                    container.getViewTreeObserver().removeOnWindowAttachListener(this);
                }

                @Override
                public void onWindowDetached() {

                }
            });
        }
    }

    protected void setStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        StatusBarUtils.setTranslucent(this, true);
    }

    @Override
    protected void onDestroy() {
        // searchFragment is set in onCreate, so this null check only matters if onCreate did not
        // reach that point.
        if (searchFragment != null) {
            searchFragment.release();
        }
        super.onDestroy();
    }
}
