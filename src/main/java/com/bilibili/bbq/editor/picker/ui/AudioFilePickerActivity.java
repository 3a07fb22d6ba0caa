/*
 * Hosts AudioFileListFragment under a toolbar with a back button and a fixed title, and paints the
 * status bar black once creation has finished. Both the toolbar's home button and the system back
 * key go through onBackPressed. That method first offers the press to the fragment's
 * handleBackPressed and finishes normally only when the fragment does not take it.
 */
package com.bilibili.bbq.editor.picker.ui;

import com.bilibili.qing.R;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.MenuItem;

import app.common.StatusBarHelper;

import com.bilibili.lib.ui.BaseToolbarActivity;

public class AudioFilePickerActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_audio_picker);
        ensureToolbar();
        showBackButton();
        getSupportActionBar().setTitle("文件夹管理");
        // The fragment is added under its simple class name, the same tag onBackPressed looks it
        // up by, so the two must stay in step.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new AudioFileListFragment(), AudioFileListFragment.class.getSimpleName())
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button is treated as a back press, so it gets the same fragment-first
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AudioFileListFragment.class.getSimpleName());
        // The instanceof test also covers a missing fragment, since findFragmentByTag may return
        // null, and in that case the press falls through to the default behaviour.
        if (fragment instanceof AudioFileListFragment) {
            if (((AudioFileListFragment) fragment).handleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
