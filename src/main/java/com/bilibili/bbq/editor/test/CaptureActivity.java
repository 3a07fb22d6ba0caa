/*
 * Test screen that hosts three pages in a ViewPager (a picker, an image page and a capture page)
 * and switches between them from a three-tab BottomBar. onCreate builds the fragment list before
 * calling handleJumpParams, because that method forwards the intent's JUMP_PARAMS string to the
 * capture fragment at list index 2. onNewIntent forwards later intents the same way. The capture
 * fragment comes from the CaptureFactory singleton, with a config tagged "demo_test" and a
 * listener that only logs.
 */
package com.bilibili.bbq.editor.test;

import com.bilibili.qing.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import common.CaptureConfig;
import common.CaptureEmptyCallback;
import common.CaptureListener;
import app.common.StatusBarUtils;

import com.bilibili.bbq.editor.CaptureFactory;
import com.bilibili.bbq.editor.capture.CaptureFragment;
import com.bilibili.bbq.editor.picker.ui.PickerFragment;
import com.bilibili.lib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Set;

public class CaptureActivity extends BaseActivity {

    ViewPager contentPager;
    PickerFragment pickerFragment;
    ImageFragment imageFragment;
    CaptureFragment cameraFragment;
    private ArrayList<Fragment> fragments;
    BottomBar bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StatusBarUtils.isSupported(getWindow())) {
            StatusBarUtils.apply(getWindow());
        }
        setContentView(R.layout.bili_app_activity_upper_capture);

        contentPager = (ViewPager) findViewById(R.id.vp_content);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);

        CaptureConfig config = new CaptureConfig();
        config.setTag("demo_test");
        pickerFragment = new PickerFragment();
        imageFragment = new ImageFragment();
        cameraFragment = CaptureFactory.getInstance().createCaptureFragment(config, createCaptureCallback(), createEmptyCallback());

        // Order matters: indices 0, 1 and 2 must match the bottom bar's tab indices and the titles
        // array below, and index 2 must hold the capture fragment for handleJumpParams.
        fragments = new ArrayList<>();
        fragments.add(pickerFragment);
        fragments.add(imageFragment);
        fragments.add(cameraFragment);

        handleJumpParams(getIntent());

        String[] titles = new String[]{"video", "img", "camera"};

        contentPager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        contentPager.setCurrentItem(0);

        // Maps the tab index straight to the page index, and any index other than 1 or 2 falls
        // back to page 0. No page-change listener is set here, so swiping the pager does not move
        // the bar's highlight.
        bottomBar.setOnTabChangeListener(position->{
            if (position == 2) {
                contentPager.setCurrentItem(2);
            } else if(position==1){
                contentPager.setCurrentItem(1);
            }else {
                contentPager.setCurrentItem(0);
            }
        });
    }

    private CaptureListener createCaptureCallback() {

        return new CaptureListener() {
            @Override
            public void onHasCapture(boolean hasCapture) {
                Log.e("CaptureActivity", "hasCapture: " + hasCapture);
            }

            @Override
            public void onCaptureStart() {
                Log.e("CaptureActivity", "onCaptureStart");
            }
        };
    }

    /**
     * Returns no empty-state callback, so the factory is given null.
     */
    private CaptureEmptyCallback createEmptyCallback() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleJumpParams(intent);
    }

    /**
     * 解析jumpParams
     */
    private void handleJumpParams(Intent intent) {

        if (intent == null) {
            return;
        }

        String jumpParams = intent.getStringExtra("JUMP_PARAMS");
        if (TextUtils.isEmpty(jumpParams)) {
            return;
        }

        Uri uri = Uri.parse(jumpParams);
        Set<String> strings = uri.getQueryParameterNames();
        for (String key : strings) {
            Log.d("JUMP_PARAMS", "key = " + key + "; value = " + uri.getQueryParameter(key));
        }

        // The fragment list is null until onCreate builds it
        if (fragments != null && fragments.get(2) instanceof CaptureFragment) {
            Bundle b = new Bundle();
            b.putString("JUMP_PARAMS", jumpParams);

            ((CaptureFragment) fragments.get(2)).applyJumpParams(b);
        }
    }
}
