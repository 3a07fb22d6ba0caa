/*
 * Shows one ThumbFragment for the first item of the intent's media list and, on next, has it save
 * a thumbnail, then opens MediaClipActivity. The pager is a NoScrollViewPager never made
 * scrollable, with its tab strip hidden. openClipEditor runs from the save callback and builds its
 * arguments from copies of mediaList and the file list, each with the thumbnail appended.
 */
package com.bilibili.bbq.editor.template.thumb;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.common.BaseActivity2;
import app.common.CollectionUtils;
import app.common.EventReporter;
import app.common.PageStatsProvider;
import app.common.StatusBarUtils;

import com.bilibili.bbq.editor.clip.MediaClipActivity;
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.submit.widget.ClipTabAdapter;
import com.bilibili.bbq.editor.submit.widget.NoScrollViewPager;
import com.bilibili.bbq.editor.thumb.ThumbFragment;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.videoeditor.editdata.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class TemplateEditThumbActivity extends BaseActivity2 implements PageStatsProvider {

    PagerSlidingTabStrip tabStrip;
    NoScrollViewPager viewPager;
    ClipTabAdapter pagerAdapter;
    ImageView backButton;
    FrameLayout allPhotoLayout;
    private TextView titleView;
    private Toolbar toolbar;
    private ArrayList<ImageItem> mediaList;
    private EditVideoInfo editInfo;
    private TemplateThemeBean themeBean;
    private List<FileInfo> fileInfos;

    /**
     * initViews must precede initData, which sets the adapter on viewPager and hides tabStrip;
     * refreshTitle comes last because it reads the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_editor_template_activity_upper_thumbt);
        initViews();
        initData();
        refreshTitle();
    }

    /**
     * On API 23 and later the light status bar flag is cleared in a task posted to the decor view,
     * using the visibility flags read before posting.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.upper_thumb_bg));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = decorView.getSystemUiVisibility();
            decorView.post(()->clearLightStatusBar(decorView, option));
        }
    }

    /**
     * Clears only that bit and keeps the rest; for example LIGHT_STATUS_BAR | LAYOUT_STABLE
     * becomes LAYOUT_STABLE.
     */
    private static void clearLightStatusBar(View decorView, int option)
    {
        option &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        decorView.setSystemUiVisibility(option);
    }

    /**
     * Finds the views the other methods use, routes toolbarBack to onBackPressed and nextStepView
     * to onNextStep, and installs nav_top_bar as the action bar with home and up hidden.
     */
    private void initViews()
    {
        initToolbar();
        setupHomeNavigation();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        backButton = (ImageView) findViewById(R.id.toolbarBack);
        allPhotoLayout = (FrameLayout) findViewById(R.id.fl_all_photo);
        titleView = (TextView) findViewById(R.id.tv_title);
        toolbar = (Toolbar) findViewById(R.id.nav_top_bar);
        findViewById(R.id.toolbarBack).setOnClickListener((View v)->onBackClicked(v));
        findViewById(R.id.nextStepView).setOnClickListener((View v)->onNextClicked(v));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void onBackClicked(View view)
    {
        onBackPressed();
    }

    private void onNextClicked(View view)
    {
        onNextStep();
    }

    /**
     * Reads the extras under the keys createIntent writes. A null or empty media list finishes the
     * activity before any adapter exists.
     */
    private void initData()
    {
        mediaList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("mediaList");
        editInfo = (EditVideoInfo) getIntent().getSerializableExtra("editInfo");
        themeBean = (TemplateThemeBean) getIntent().getSerializableExtra("templateThemeBean");
        fileInfos = editInfo.clone().getVideoList();
        if (CollectionUtils.isEmpty(mediaList))
        {
            finish();
            return;
        }

        String firstPath = mediaList.get(0).path;
        // If firstPath is empty the adapter has no pages and a null item, so refreshTitle and
        // onNextStep find no ThumbFragment and do nothing.
        pagerAdapter = new ClipTabAdapter(getSupportFragmentManager(), firstPath, false);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int current)
            {
                tabStrip.notifyDataSetChanged();
                refreshTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Only a ThumbFragment page changes the views: allPhotoLayout is hidden and the title set; any
     * other item, including null, leaves them as they are.
     */
    private void refreshTitle()
    {
        // The adapter is not created when the activity finishes early on an empty media list
        if (pagerAdapter == null)
        {
            return;
        }
        Fragment item = pagerAdapter.getItem(viewPager.getCurrentItem());
        if(item instanceof ThumbFragment) {
            allPhotoLayout.setVisibility(View.GONE);
            titleView.setText(R.string.bbq_template_theme_choose);
        }
    }

    /**
     * Home finishes the activity but still falls through to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While me.isSaving is true a tap calls notifySaving instead of starting saveThumb; otherwise
     * the save callback passes its path to openClipEditor.
     */
    private void onNextStep()
    {
        Fragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
        if(f instanceof ThumbFragment)
        {
            ThumbFragment me = (ThumbFragment) f;
            if(!me.isSaving)
            {
                me.saveThumb((path)->openClipEditor(me, path));
            }else {
                me.notifySaving();
            }
        }
    }

    private void openClipEditor(ThumbFragment bindFragment, String path)
    {
        long seconds = bindFragment.getDuration();
        // ArrayList.clone copies only the list, so the first ImageItem is shared with mediaList
        // and the duration set below appears there too.
        ArrayList<ImageItem> newMediaList = (ArrayList<ImageItem>) mediaList.clone();

        if (newMediaList != null && newMediaList.get(0) != null)
        {
            ImageItem item = newMediaList.get(0);
            item.duration = seconds;
            EventReporter.trackThemeContinueNext(seconds);
        }
        ImageItem item = new ImageItem();
        item.path = path;
        Uri uri = Uri.fromFile(new File(path));
        item.uri = uri.toString();
        item.isVideo = false;
        item.duration = 6500L;

        EditVideoInfo newEditInfo = editInfo.clone();
        // Appending to copies keeps mediaList and fileInfos at their original size, so returning
        // and pressing next again adds one thumbnail, not two.
        newMediaList.add(item);

        // The copy still shares its FileInfo objects, so isCut and duration are set on the first
        // entry held by fileInfos as well.
        List<FileInfo> fileInfoList = new ArrayList<>(fileInfos);
        if (fileInfoList.get(0) != null)
        {
            FileInfo fileInfo = fileInfoList.get(0);
            fileInfo.isCut = true;
            // Converts milliseconds to microseconds; for example, 4000 ms becomes 4000000.
            fileInfo.duration = seconds * 1000L;
        }
        fileInfoList.add(new FileInfo(item.path));
        newEditInfo.setVideoList(fileInfoList);
        Bundle bundle = new Bundle();
        bundle.putString("entrance", "normal");
        Intent launchIntent = MediaClipActivity.Companion.newIntent(this, newEditInfo, newMediaList, null, bundle, "", themeBean);
        startActivity(launchIntent);
    }

    /**
     * Puts the three values under the keys initData reads; they go in as Serializable extras,
     * which initData casts back.
     */
    public static Intent createIntent(Context context, EditVideoInfo editInfo, ArrayList<ImageItem> mediaList, TemplateThemeBean themeBean)
    {
        Intent intent = new Intent(context, TemplateEditThumbActivity.class);
        intent.putExtra("mediaList", mediaList);
        intent.putExtra("editInfo", editInfo);
        intent.putExtra("templateThemeBean", themeBean);
        return intent;
    }

    /**
     * PageStatsProvider hooks: no extra arguments, a fixed event id and page name, and tracking
     * turned on.
     */
    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @Override
    public String getEventId() {
        return "bbq.theme-tobecountinued.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "theme-tobecountinued";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
