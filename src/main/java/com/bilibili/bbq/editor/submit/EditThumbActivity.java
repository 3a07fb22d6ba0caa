/*
 * Lets the user pick a cover frame for a video. The caller builds the launch intent with
 * createIntent, which carries the video path, and the activity shows a pager whose adapter is
 * built from that path. The Next button asks the current ThumbFragment to save a thumbnail. When
 * the save callback delivers a path, it is returned with RESULT_OK, and the caller reads it back
 * through getThumbPath. While a save is already running, Next only tells the fragment to report
 * that. Whenever the current page is a ThumbFragment, the title bar switches to the intercept
 * mode.
 */
package com.bilibili.bbq.editor.submit;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.common.BaseActivity2;
import app.common.StatusBarUtils;

import com.bilibili.bbq.editor.submit.widget.ClipTabAdapter;
import com.bilibili.bbq.editor.submit.widget.NoScrollViewPager;
import com.bilibili.bbq.editor.thumb.ThumbFragment;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class EditThumbActivity extends BaseActivity2 {
    PagerSlidingTabStrip tabStrip;
    NoScrollViewPager viewPager;
    ClipTabAdapter pagerAdapter;
    ImageView arrowView;
    FrameLayout allPhotoLayout;
    private TextView titleView;
    private LinearLayout titleContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_thumb_edit);
        initViews();
        setupViewPager();
        // This runs once here because the page-change listener fires only on later selections, so
        // without it the first page would keep the default title bar.
        updateInterceptState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.upper_thumb_bg));
        // The status bar colour is set first. On API 23+ the light-status-bar flag is then cleared
        // in a posted task, which writes back the flags read here minus that bit, so the status
        // bar uses light icons over the cover background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decor = getWindow().getDecorView();
            final int oldVis = decor.getSystemUiVisibility();
            decor.post(() -> clearLightStatusBar(decor, oldVis));
        }
    }

    /**
     * This works on the snapshot passed in, not on the current flags, so any visibility flag
     * changed between the read and this call is reset.
     */
    private static void clearLightStatusBar(View decor, int oldVis) {
        decor.setSystemUiVisibility(oldVis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void initViews() {
        initToolbar();
        setupHomeNavigation();
        // The default action bar title is hidden because the layout's own title view is used
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        allPhotoLayout = (FrameLayout) findViewById(R.id.fl_all_photo);
        titleView = ((TextView) findViewById(R.id.tv_title));
        titleContainer = (LinearLayout) findViewById(R.id.tv_title_container);
        findViewById(R.id.tv_next).setOnClickListener(v -> onNextClick(v));
    }


    private void onNextClick(View v) {
        submitThumb();
    }

    private void setupViewPager() {
        final String videoPath = getIntent().getStringExtra(VIDEO_PATH_EXTRA);

        // The adapter receives the video path and the true flag and supplies the pages. The tab
        // strip is hidden but is still notified on every page change in the listener below.
        pagerAdapter = new ClipTabAdapter(getSupportFragmentManager(), videoPath, true);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.notifyDataSetChanged();
                updateInterceptState();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * This looks up the fragment for the current pager position. Pages that are not a
     * ThumbFragment leave the title bar unchanged, so switching to them does not restore the arrow
     * or the all-photo views.
     */
    private void updateInterceptState() {
        final Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ThumbFragment) {
            arrowView.setVisibility(View.GONE);
            allPhotoLayout.setVisibility(View.GONE);
            titleContainer.setEnabled(false);
            titleView.setText(R.string.upper_video_intercept);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes without setting a result, so the caller gets RESULT_CANCELED with
        // null data and getThumbPath yields null.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitThumb() {
        new TrackEvent.Builder()
                .setEventId("bbq.post.edit.cover-done.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build().send();

        // Nothing happens when the current page is not a ThumbFragment. The isSaving check stops a
        // second tap from starting a parallel save; that tap only calls notifySaving.
        final Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ThumbFragment) {
            final ThumbFragment thumbFragment = ((ThumbFragment) fragment);
            if (!thumbFragment.isSaving) {
                thumbFragment.saveThumb(thumbPath -> finishWithThumb(thumbPath));
            } else {
                thumbFragment.notifySaving();
            }
        }
    }

    /**
     * This is called from the save callback with the path the fragment produced. The extra key
     * matches the one getThumbPath reads.
     */
    private void finishWithThumb(String thumbPath) {
        final Intent intent = new Intent();
        intent.putExtra(THUMB_PATH_EXTRA, thumbPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    //----------------------------
    // utility static methods for share data
    //----------------------------
    private static final String VIDEO_PATH_EXTRA = "VIDEO_PATH_EXTRA";
    private static final String THUMB_PATH_EXTRA = "THUMB_PATH_EXTRA";

    public static Intent createIntent(Context ctx, String videoPath) {
        final Intent intent = new Intent(ctx, EditThumbActivity.class);
        intent.putExtra(VIDEO_PATH_EXTRA, videoPath);
        return intent;
    }

    /**
     * Returns null when the result intent is null, for example after the user leaves through Up
     * navigation.
     */
    public static String getThumbPath(Intent data) {
        if (data != null) {
            return data.getStringExtra(THUMB_PATH_EXTRA);
        }
        return null;
    }
}
