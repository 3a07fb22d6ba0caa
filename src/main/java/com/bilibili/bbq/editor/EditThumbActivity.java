/*
 * Lets the user choose a cover thumbnail for a video and returns the exported image path to the
 * caller. Callers launch it with the Intent from createIntent, which carries the video path that
 * initViewPager passes into a ThumbFragmentAdapter. When the done button is pressed on a
 * ThumbFragment page that is not busy, that fragment exports the thumbnail, and its path goes back
 * with RESULT_OK. Callers read that path from the result with getThumbPath.
 */
package com.bilibili.bbq.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StatusBarHelper;

import com.bilibili.bbq.editor.help.widget.NoScrollViewPager;
import com.bilibili.bbq.editor.thumb.ThumbFragment;
import com.bilibili.bbq.editor.thumb.ThumbFragmentAdapter;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.report.ActionTrackBuilder;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class EditThumbActivity extends BaseToolbarActivity {
    ThumbFragmentAdapter adapter;
    PagerSlidingTabStrip tabStrip;
    NoScrollViewPager viewPager;

    ImageView arrowView;
    FrameLayout allPhotoLayout;
    private LinearLayout titleContainer;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_thumb_edit);
        // Order matters: initViews assigns viewPager and the title views, initViewPager then sets
        // the adapter, and updateTitleVisibility reads both.
        initViews();
        initViewPager();
        updateTitleVisibility();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set in onPostCreate so it runs after onCreate has finished building the layout.
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.upper_thumb_bg));
    }

    private void initViews() {
        ensureToolbar();
        showBackButton();
        b().c(false);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);

        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        allPhotoLayout = (FrameLayout) findViewById(R.id.fl_all_photo);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleContainer = (LinearLayout) findViewById(R.id.tv_title_container);
        // The next button is the only path to exporting a thumbnail and setting a result.
        findViewById(R.id.tv_next).setOnClickListener((v) -> onDoneClick());
    }

    private void initViewPager() {
        // Null when the activity was not started through createIntent; it is passed to the adapter
        // unchanged.
        String videoPath = getIntent().getStringExtra(VIDEO_PATH_EXTRA);
        adapter = new ThumbFragmentAdapter(getSupportFragmentManager(), videoPath);
        viewPager.setAdapter(adapter);
        // The tab strip stays hidden, but it is still notified on each page change.
        tabStrip.setVisibility(View.GONE);

        viewPager.a(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip and the title in step with whichever page becomes current.
                tabStrip.notifyDataSetChanged();
                updateTitleVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateTitleVisibility() {
        // Only a ThumbFragment page changes these views; any other fragment type leaves them as
        // they are.
        Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ThumbFragment) {
            arrowView.setVisibility(View.GONE);
            allPhotoLayout.setVisibility(View.GONE);
            titleContainer.setEnabled(false);
            titleView.setText(R.string.upper_video_intercept);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finishing here sets no result, so the caller receives RESULT_CANCELED and no thumbnail
        // path.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDoneClick() {
        // The click is reported before any check, so it is tracked even when nothing is exported.
        new ActionTrackBuilder().setEventId("bbq.post.edit.cover-done.click")
            .setEventType(EventType.EVENT_TYPE_CLICK)
            .build().report();
        Fragment item = adapter.getItem(viewPager.getCurrentItem());
        if (item instanceof ThumbFragment) {
            ThumbFragment thumbFragment = (ThumbFragment) item;
            // Export starts only while the fragment is not busy; a click during a busy state calls
            // finishBusy instead.
            if (!thumbFragment.busy) {
                thumbFragment.exportThumb(path -> {
                    // The result is set and the activity is closed only after the export calls
                    // back with its path.
                    Intent intent = new Intent();
                    intent.putExtra(THUMB_PATH_EXTRA, path);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                });
            } else {
                thumbFragment.finishBusy();
            }
        }
    }

    /**
     * These keys link createIntent to initViewPager, and onDoneClick to getThumbPath.
     */
    private static final String VIDEO_PATH_EXTRA = "VIDEO_PATH_EXTRA";
    private static final String THUMB_PATH_EXTRA = "THUMB_PATH_EXTRA";

    public static Intent createIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, EditThumbActivity.class);
        intent.putExtra(VIDEO_PATH_EXTRA, videoPath);
        return intent;
    }

    /**
     * Returns null when data is null or when it has no thumbnail path extra, for example after the
     * back button.
     */
    public static String getThumbPath(Intent data) {
        if (data != null) {
            return data.getStringExtra(THUMB_PATH_EXTRA);
        }
        return null;
    }
}
